package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest;
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.domain.ClassTypeObject;

import java.text.NumberFormat;

/**
 * Checkout: puts what was chosen in the cart (a contract cart package is already there), shows
 * the cart's total and pays it with the member's first saved card through SalesApi.
 */
public class POSCheckoutActivity extends FMAActionBarActivity {

    private static final String EXTRA_PRODUCT_ID = "POSCheckoutActivity.EXTRA_PRODUCT_ID";
    private static final String EXTRA_ITEM = "POSCheckoutActivity.EXTRA_ITEM";
    private static final String EXTRA_PACKAGE = "POSCheckoutActivity.EXTRA_PACKAGE";
    private static final String EXTRA_CLASS = "POSCheckoutActivity.EXTRA_CLASS";
    private static final String EXTRA_APPOINTMENT = "POSCheckoutActivity.EXTRA_APPOINTMENT";
    private static final String EXTRA_ENROLLMENT = "POSCheckoutActivity.EXTRA_ENROLLMENT";

    private int siteId;
    private TextView totalView;
    private PaymentMethod paymentMethod;
    private DialogHelper dialogHelper;

    /** The contract package was added to the cart before signing. */
    public static Intent createIntent(Context context, CartPackage pkg) {
        return new Intent(context, POSCheckoutActivity.class);
    }

    public static Intent createIntent(Context context, Long productId, ClassTypeObject classType,
                                      Appointment appointment, ClassSchedule enrollment) {
        return withContext(new Intent(context, POSCheckoutActivity.class).putExtra(EXTRA_PRODUCT_ID, productId),
                classType, appointment, enrollment);
    }

    public static Intent createItemIntent(Context context, CatalogItem item, ClassTypeObject classType,
                                          Appointment appointment, ClassSchedule enrollment) {
        return withContext(new Intent(context, POSCheckoutActivity.class).putExtra(EXTRA_ITEM, JsonUtils.toJson(item)),
                classType, appointment, enrollment);
    }

    public static Intent createPackageIntent(Context context, CatalogPackage pkg, ClassTypeObject classType,
                                             Appointment appointment, ClassSchedule enrollment) {
        return withContext(new Intent(context, POSCheckoutActivity.class).putExtra(EXTRA_PACKAGE, JsonUtils.toJson(pkg)),
                classType, appointment, enrollment);
    }

    private static Intent withContext(Intent intent, ClassTypeObject classType, Appointment appointment,
                                      ClassSchedule enrollment) {
        return intent.putExtra(EXTRA_CLASS, (Parcelable) classType)
                .putExtra(EXTRA_APPOINTMENT, (Parcelable) appointment).putExtra(EXTRA_ENROLLMENT, (Parcelable) enrollment);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dialogHelper.dismissProgressDialog();
            dialogHelper.showErrorDialog(error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_checkout);
        setTitle(R.string.getclasses_checkout);
        dialogHelper = new DialogHelper(this);
        siteId = Application.getInstance().getSession().getSiteId();
        totalView = (TextView) findViewById(R.id.checkout_total);
        findViewById(R.id.checkout_button_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        // The cart is filled once; a recreated screen reads the cart as it stands.
        if (savedInstanceState != null) {
            loadCart();
        } else if (getIntent().hasExtra(EXTRA_ITEM)) {
            SalesApi.addCatalogItemToCart(siteId, JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_ITEM),
                    CatalogItem.class), new Response.Listener<CartItem>() {
                @Override
                public void onResponse(CartItem response) {
                    loadCart();
                }
            }, errorListener);
        } else if (getIntent().hasExtra(EXTRA_PACKAGE)) {
            AddPackageToCartRequest request = new AddPackageToCartRequest();
            request.setCatalogPackage(JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_PACKAGE), CatalogPackage.class));
            SalesApi.addPackageToCart(siteId, request, new Response.Listener<CartPackage>() {
                @Override
                public void onResponse(CartPackage response) {
                    loadCart();
                }
            }, errorListener);
        } else if (getIntent().hasExtra(EXTRA_PRODUCT_ID)) {
            SalesApi.addCartItemById(siteId, (int) getIntent().getLongExtra(EXTRA_PRODUCT_ID, 0),
                    new Response.Listener<CartItem>() {
                        @Override
                        public void onResponse(CartItem response) {
                            loadCart();
                        }
                    }, errorListener);
        } else {
            loadCart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so a card added meanwhile is picked up.
        SalesApi.getPaymentMethods(siteId, new Response.Listener<PaymentMethod[]>() {
            @Override
            public void onResponse(PaymentMethod[] methods) {
                paymentMethod = null;
                for (PaymentMethod method : methods) {
                    if (method.isCreditCard() && !method.isExpired()) {
                        paymentMethod = method;
                        break;
                    }
                }
                ((TextView) findViewById(R.id.checkout_payment)).setText(paymentMethod == null
                        ? getString(R.string.please_add_payment_method)
                        : getString(R.string.pos_card_format, paymentMethod.getCardLastFour()));
            }
        }, errorListener);
    }

    private void loadCart() {
        SalesApi.getCart(siteId, new Response.Listener<Cart>() {
            @Override
            public void onResponse(Cart cart) {
                totalView.setText(cart.getTotals() == null || cart.getTotals().getTotal() == null ? ""
                        : NumberFormat.getCurrencyInstance().format(cart.getTotals().getTotal()));
            }
        }, errorListener);
    }

    /**
     * With no saved card the member adds one first; otherwise the card pays the cart and the cart
     * is checked out.
     */
    private void pay() {
        if (paymentMethod == null) {
            startActivity(AddPaymentCardActivity.createIntent(this, null, false));
            return;
        }
        dialogHelper.showLoadingDialog();
        SalesApi.addPaymentToCart(siteId, paymentMethod, new Response.Listener<CartPaymentItem>() {
            @Override
            public void onResponse(CartPaymentItem response) {
                SalesApi.checkout(siteId, new ConsumerCheckoutRequest(), new Response.Listener<HttpResponseMessage>() {
                    @Override
                    public void onResponse(HttpResponseMessage response) {
                        dialogHelper.dismissProgressDialog();
                        Toast.makeText(POSCheckoutActivity.this, R.string.checkout_success_message,
                                Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                }, errorListener);
            }
        }, errorListener);
    }
}
