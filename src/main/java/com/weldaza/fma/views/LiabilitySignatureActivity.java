/*
 * Reads the release and the site id from the starting intent. On the agree action it turns the
 * release text and the drawn signature into one PNG in the cache directory, then uploads that file
 * through ApiManager's location requests. While the upload runs, the menu action is hidden and a
 * loading dialog shows. onUploadFailed restores both, and it is shared by a write error and a
 * failed upload.
 */
package com.weldaza.fma.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.views.BitmapUtil;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.LiabilityRelease;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signs the studio's liability release: the member signs below its text, and the text with the
 * signature under it is uploaded to the site as one image. The result is RESULT_OK once the
 * upload is accepted, RESULT_CANCELED when the member leaves without signing.
 */
public class LiabilitySignatureActivity extends SignatureEntryActivity {

    private LiabilityRelease liabilityRelease;
    private int siteId;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(this);
        liabilityRelease = getIntent().getParcelableExtra("KEY_BUNDLE_LIABILITY_RELEASE");
        // A missing site id reads as 0.
        siteId = getIntent().getIntExtra("KEY_BUNDLE_SITEID", 0);
        // Set before anything else, so any exit other than a successful upload reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setHeader(getString(R.string.liability_signature_header));
    }

    /**
     * With no signature the member is prompted and nothing is sent; the menu action is hidden
     * while the upload runs.
     */
    private void submitSignature() {
        if (!getSignatureView().hasSignature()) {
            Snackbar.make(getSignatureView(), getString(R.string.required_signature), Snackbar.LENGTH_LONG).show();
            return;
        }
        getMenuItem().setVisible(false);
        dialogHelper.showLoadingDialog();

        String text = liabilityRelease != null && liabilityRelease.getText() != null ? liabilityRelease.getText() : "";
        // The text image is made as wide as the scaled signature so the two stack edge to edge.
        // Its fifth argument is that width divided by 30, for example 800 / 30 = 26 with integer
        // division.
        Bitmap signatureBitmap = BitmapUtil.scaleToWidth(getSignature(), 800, getSignatureView().getBitmapConfig());
        Bitmap textBitmap = BitmapUtil.createTextBitmap(text, ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.black_2), signatureBitmap.getWidth(),
                signatureBitmap.getWidth() / 30, getSignatureView().getBitmapConfig());
        Bitmap combinedBitmap = BitmapUtil.combineVertically(textBitmap, signatureBitmap, getSignatureView().getBitmapConfig());
        // The two parts are freed once they are combined. The combined image is freed in finally
        // whether or not the write succeeded, and the upload reads only the file.
        textBitmap.recycle();
        signatureBitmap.recycle();

        // The same file name is used on every attempt, so each try overwrites the last one.
        File file = new File(getCacheDir(), "liability_release_signature.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BitmapUtil.compress(combinedBitmap, 100));
        } catch (IOException e) {
            // A write failure takes the same recovery path as a failed upload, and nothing is
            // sent.
            onUploadFailed(e);
            return;
        } finally {
            combinedBitmap.recycle();
        }

        ApiManager.getInstance().getLocationRequests().uploadFile(file, siteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogHelper.dismissProgressDialog();
                setResult(RESULT_OK);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onUploadFailed(error);
            }
        });
    }

    /**
     * The signature is cleared, so the member signs again.
     */
    private void onUploadFailed(Throwable error) {
        getSignatureView().clearSignature();
        getHintView().setVisibility(View.VISIBLE);
        getMenuItem().setVisible(true);
        dialogHelper.dismissProgressDialog();
        dialogHelper.showErrorDialog(error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass's menu item, reached through getMenuItem, is relabelled as the agree
        // action.
        boolean consumed = super.onCreateOptionsMenu(menu);
        getMenuItem().setTitle(getString(R.string.agree));
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item) {
            submitSignature();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
