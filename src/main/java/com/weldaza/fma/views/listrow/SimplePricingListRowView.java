package com.weldaza.fma.views.listrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;

/**
 * A row with a name and a line of subtext on the left and a price on the right.
 */
public class SimplePricingListRowView extends LinearLayout {

    private final TextView nameView;
    private final TextView priceView;
    private final TextView subtextView;

    public SimplePricingListRowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.simple_pricing_list_row, this, true);
        nameView = (TextView) findViewById(R.id.pricing_row_name);
        priceView = (TextView) findViewById(R.id.pricing_row_price);
        subtextView = (TextView) findViewById(R.id.pricing_row_subtext);
    }

    /**
     * An empty price or subtext hides its view.
     */
    public void setPricingData(String name, String price, String subtext) {
        // The name is always shown, even when it is empty.
        nameView.setText(name);
        priceView.setText(price);
        // Null and "" both count as empty, so either one hides the price. The row then keeps only
        // the name and the subtext.
        priceView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
        subtextView.setText(subtext);
        subtextView.setVisibility(TextUtils.isEmpty(subtext) ? View.GONE : View.VISIBLE);
    }
}
