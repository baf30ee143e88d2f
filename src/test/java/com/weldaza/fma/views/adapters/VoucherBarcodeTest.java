/*
 * Drives PerkVoucherAdapter.loadBarcode against a bare activity and checks the ImageView it fills.
 * The barcode helper builds a throwaway layout holding an image and a progress bar, then starts
 * the load. It pumps the main looper until the progress bar is GONE, which the test takes as the
 * end of loading. The test then reads the encoded code back from the image's tag and scans one
 * pixel row of the drawn bitmap for both black and white.
 */
package com.weldaza.fma.views.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.PKVVoucher;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A voucher's barcode: EAN codes are zero-padded to their length before encoding, and the drawn
 * bitmap holds the bars in black on white.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherBarcodeTest {

    /**
     * Returns the image view once loading has finished; the adapter gets an empty voucher list
     * because only loadBarcode is exercised, never the list itself.
     */
    private ImageView barcode(String code, BarcodeFormat format) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView thumb = new ImageView(activity);
        ProgressBar progress = new ProgressBar(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(thumb);
        layout.addView(progress);
        activity.setContentView(layout);

        PKVVoucher voucher = new PKVVoucher();
        voucher.setVoucherCode(code);
        new PerkVoucherAdapter(activity, new ArrayList<PKVVoucher>()).loadBarcode(voucher, thumb, progress, format);
        // Polls at most 250 rounds with a 20 ms sleep each, about 5 s in all. Each round runs what
        // is queued on the main looper and then lets time pass, so a load that completes late
        // still gets its result run before the check below.
        for (int i = 0; i < 250 && progress.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails if the progress bar was still showing after the last polling round.
        assertEquals(View.GONE, progress.getVisibility());
        return thumb;
    }

    @Test
    public void voucherCodesArePaddedAndDrawnAsBars() throws InterruptedException {
        // EAN-8 takes 8 digits: "1236" has 4, so four zeros go in front to give "00001236", and
        // the tag holds that padded code.
        assertEquals("00001236", barcode("1236", BarcodeFormat.EAN_8).getTag());

        ImageView thumb = barcode("424200001001", BarcodeFormat.CODE_128);
        // CODE_128 keeps the code exactly as given.
        assertEquals("424200001001", thumb.getTag());
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertNotNull(bitmap);
        boolean black = false;
        boolean white = false;
        // The middle row crosses the bars; one black and one white pixel anywhere on it are enough
        // to show bars were drawn, not a blank or solid image.
        int y = bitmap.getHeight() / 2;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            black |= bitmap.getPixel(x, y) == Color.BLACK;
            white |= bitmap.getPixel(x, y) == Color.WHITE;
        }
        assertTrue(black && white);
    }
}
