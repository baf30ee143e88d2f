package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The card button on the member's drawer row opens the member card: the member's name and a
 * barcode, of the studio's barcode type, that reads back as the member id.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCardJobTest {

    @Test
    public void memberCardShowsABarcodeOfTheMemberId() throws Exception {
        AppDriver app = LoginJobsTest.loggedIn();
        app.foreground().findViewById(R.id.menu_drawer).findViewById(R.id.member_card_button).performClick();
        app.settle(5000);
        assertTrue(app.texts().contains("Alex Morgan"));

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) app.foreground().findViewById(R.id.member_card_barcode))
                .getDrawable()).getBitmap();
        // ARGB pixels row after row; the stride equals the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Throws if no barcode is found, which fails the test.
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // The studio's settings ask for Code 128.
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals("100045", read.getText());
    }
}
