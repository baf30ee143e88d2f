/*
 * Collects a contract signature for a cart package, draws the contract text above it into one
 * image, uploads that image and then opens checkout for the same cart. The cart package comes
 * encoded from the intent or saved state and must carry a catalog package with a contract
 * template, or onCreate throws. Tapping the inherited menu item, relabelled to agree, calls
 * submitSignature, which does the bitmap work and upload on a new thread and switches to the UI
 * thread for dialogs and navigation.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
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
import com.weldaza.fma.Application;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.codec.StringCodec;
import com.galrelor.android.views.BitmapUtil;
import com.galrelor.connect.utils.ErrorParser;

public class ContractSignatureActivity extends SignatureEntryActivity {

    /**
     * The CartPackage is JSON-encoded through StringCodec into one extra; onCreate and
     * onSaveInstanceState use the same key and encoding.
     */
    public static Intent createIntent(Context context, CartPackage pkg) {
        Intent intent = new Intent(context, ContractSignatureActivity.class);
        intent.putExtra(BUNDLE_KEY_CART_CONTRACT, StringCodec.encode(
                JsonUtils.toJson(pkg)));
        return intent;
    }

    private static final String BUNDLE_KEY_CART_CONTRACT = "BUNDLE_KEY_CART_CONTRACT";

    private CartPackage cartPackage;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(this);
        CartPackage pkg = null;

        // Saved state takes precedence over the intent, so a recreated activity keeps the cart it
        // was holding.
        if(savedInstanceState != null) {
            pkg = JsonUtils.fromJson(StringCodec.decode(
                    savedInstanceState.getString(BUNDLE_KEY_CART_CONTRACT)),
                    CartPackage.class);
        } else if(getIntent().hasExtra(BUNDLE_KEY_CART_CONTRACT)) {
            pkg = JsonUtils.fromJson(StringCodec.decode(
                    getIntent().getStringExtra(BUNDLE_KEY_CART_CONTRACT)),
                    CartPackage.class);
        }

        if(pkg != null && pkg.getCatalogPackage() != null && pkg.getCatalogPackage()
                .getContractTemplate() != null) {
            bindCartPackage(pkg);
        } else {
            throw new IllegalArgumentException("You must pass a valid cart package to the intent");
        }
    }

    public void bindCartPackage(CartPackage pkg) {
        this.cartPackage = pkg;
        setHeader(getString(R.string.contract_signature_header));
    }

    private void submitSignature() {
        // Without a signature nothing is uploaded; a snackbar only asks for one.
        if(!getSignatureView().hasSignature()) {
            Snackbar.make(getSignatureView(), getString(R.string.required_signature), Snackbar.LENGTH_LONG).show();
        } else {
            // Hiding the menu item while the upload runs stops a second tap from submitting again;
            // the error path shows it once more.
            getMenuItem().setVisible(false);
            dialogHelper.showLoadingDialog();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    String text = cartPackage.getCatalogPackage().getContractTemplate()
                            .getContractText();
                    // A template with no contract text still yields an image, with the text part
                    // drawn from an empty string.
                    if(text == null) {
                        text = "";
                    }

                    // The signature is scaled to 800 pixels wide, and the text image is made at
                    // that same width so the two stack flush.
                    final Bitmap signatureBitmap = BitmapUtil.scaleToWidth(getSignature(),
                            800, getSignatureView().getBitmapConfig());

                    // One thirtieth of the width with integer division, so an 800-pixel signature
                    // gives 26 pixels of padding.
                    int padding = signatureBitmap.getWidth() / 30;
                    final Bitmap textBitmap = BitmapUtil.createTextBitmap(text,
                            ContextCompat.getColor(ContractSignatureActivity.this,
                                    R.color.white), ContextCompat.getColor(
                                    ContractSignatureActivity.this, R.color.black_2),
                            signatureBitmap.getWidth(), padding, getSignatureView().getBitmapConfig());

                    // Text goes on top and the signature below; both sources are recycled right
                    // after, since only the combined bitmap is uploaded.
                    final Bitmap combinedBitmap = BitmapUtil.combineVertically(textBitmap, signatureBitmap,
                            getSignatureView().getBitmapConfig());
                    textBitmap.recycle();
                    signatureBitmap.recycle();

                    byte[] bytes = BitmapUtil.compress(
                            combinedBitmap, 100);
                    int siteId = Application.getInstance().getSession().getSiteId();

                    // The combined bitmap is recycled on either result, and both handlers switch
                    // to the UI thread before dismissing dialogs or starting activities.
                    SalesApi.uploadContractSignature(siteId, cartPackage.getId(), bytes,
                            new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    combinedBitmap.recycle();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checkout receives the same cart package, and
                                            // RESULT_OK is set before finishing so a caller
                                            // waiting for a result sees success.
                                            startActivity(POSCheckoutActivity.createIntent(
                                                    ContractSignatureActivity.this, cartPackage));
                                            setResult(RESULT_OK);
                                            dialogHelper.dismissProgressDialog();
                                            finish();
                                        }
                                    });
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    combinedBitmap.recycle();
                                    // A failed upload clears the drawn signature, so the user must
                                    // sign again before retrying.
                                    getSignatureView().clearSignature();
                                    getHintView().setVisibility(View.VISIBLE);
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            dialogHelper.dismissProgressDialog();
                                            getMenuItem().setVisible(true);
                                            // Prefers the error's own message, then the message
                                            // parsed from the server response, then a generic
                                            // error dialog.
                                            if (error.getMessage() != null) {
                                                dialogHelper.showErrorDialog(error
                                                        .getMessage(), error.getCause());
                                            } else if (error.networkResponse != null) {
                                                dialogHelper.showErrorDialog((ErrorParser
                                                        .parseErrorMessage(error)).Message, error
                                                        .fillInStackTrace());
                                            } else {
                                                dialogHelper.showErrorDialog(error
                                                        .fillInStackTrace());
                                            }
                                        }
                                    });
                                }
                            });
                }
            }).start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key and encoding as the intent extra, so onCreate reads either source the
        // same way.
        outState.putString(BUNDLE_KEY_CART_CONTRACT, StringCodec.encode(
                JsonUtils.toJson(cartPackage)));
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean consumed = super.onCreateOptionsMenu(menu);
        // Relabels the inherited menu item after the parent has built the menu.
        getMenuItem().setTitle(getString(R.string.agree));
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The inherited menu item is the submit action; any other item goes to the parent.
            case R.id.menu_item:
                submitSignature();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
