/*
 * Implements the StringCodec hooks as URL-safe Base64 over UTF-8 bytes without line breaks, so
 * decodeString turns encodeString's output back into the text.
 */
package com.galrelor.android.util.codec;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The application's codec: UTF-8 text as URL-safe Base64.
 */
public class AppStringCodec extends StringCodec {

    public AppStringCodec(Context context) {
    }

    @Override
    protected String encodeString(String value) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on one
        // line.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    protected String decodeString(String value) {
        return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
