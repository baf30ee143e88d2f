package com.galrelor.android.util.codec;

/**
 * Encodes text that travels in intents and saved state, through the codec the application sets.
 */
public abstract class StringCodec {

    /**
     * Must be set before a non-null value is encoded or decoded; until then those calls throw
     * NullPointerException.
     */
    private static StringCodec codec;

    public static void setCodec(StringCodec stringCodec) {
        codec = stringCodec;
    }

    public static String encode(String value) {
        // Null passes through as null without touching the codec.
        return value == null ? null : codec.encodeString(value);
    }

    public static String decode(String value) {
        return value == null ? null : codec.decodeString(value);
    }

    protected abstract String encodeString(String value);

    protected abstract String decodeString(String value);
}
