/*
 * Rebuilds a cart package from its intent and shows the text of its contract template. On
 * agreement it flags the template's terms as accepted, hands the package to
 * ContractSignatureActivity and closes itself, so Back does not return to the terms.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.codec.StringCodec;

/**
 * Shows a contract's terms; agreeing marks them accepted and moves on to signing.
 */
public class ContractTermsConditionsActivity extends FMAActionBarActivity {

    private static final String BUNDLE_KEY_CART_CONTRACT = "BUNDLE_KEY_CART_CONTRACT";

    public static Intent createIntent(Context context, CartPackage pkg) {
        Intent intent = new Intent(context, ContractTermsConditionsActivity.class);
        // The package is turned into JSON and then passed through StringCodec.encode; onCreate
        // undoes the two steps in reverse order.
        intent.putExtra(BUNDLE_KEY_CART_CONTRACT, StringCodec.encode(JsonUtils.toJson(pkg)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_terms);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final CartPackage cartPackage = JsonUtils.fromJson(StringCodec.decode(
                getIntent().getStringExtra(BUNDLE_KEY_CART_CONTRACT)), CartPackage.class);
        ((TextView) findViewById(R.id.contract_terms_text)).setText(
                cartPackage.getCatalogPackage().getContractTemplate().getContractText());
        findViewById(R.id.contract_terms_button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set on this decoded copy, and that same object is passed to the
                // signature screen's intent, so the acceptance travels with it.
                cartPackage.getCatalogPackage().getContractTemplate().setAgreementTermsAccepted(true);
                startActivity(ContractSignatureActivity.createIntent(ContractTermsConditionsActivity.this,
                        cartPackage));
                finish();
            }
        });
    }
}
