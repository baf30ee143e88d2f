/*
 * Three intent builders put one thing to buy in the extras (a catalog item as JSON, a catalog
 * package as JSON, or a product id), together with the class, appointment and enrollment it is
 * bought for. onCreate adds that thing to the cart through SalesApi and then loads the cart, while
 * onResume loads the payment configuration. The two answers can arrive in either order and meet in
 * showCards, which draws the card list once paymentState holds both. pay then adds the checked
 * card to the cart and checks out, and every failed call goes through the one shared
 * errorListener.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.util.ConsumptionMap;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.PaymentSessionState;
import com.weldaza.fma.views.adapters.CardSelectAdapter;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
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
import com.galrelor.connect.utils.PaymentUtils;
import com.galrelor.domain.ClassTypeObject;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Checkout: puts what was chosen in the cart (a contract cart package is already there), shows
 * the cart's total and the member's saved cards (a new one can be added), and pays it with the
 * card checked through SalesApi.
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
    private RecyclerView cardsView;
    private final PaymentSessionState paymentState = new PaymentSessionState();
    /**
     * The card checked in the list, or null; only the adapter's listener sets it, and showCards
     * resets it.
     */
    private PaymentMethod paymentMethod;
    private DialogHelper dialogHelper;

    /** The contract package was added to the cart before signing. */
    public static Intent createIntent(Context context, CartPackage pkg) {
        // No extras are set, so onCreate falls through to just loading the cart.
        return new Intent(context, POSCheckoutActivity.class);
    }

    public static Intent createIntent(Context context, Long productId, ClassTypeObject classType,
                                      Appointment appointment, ClassSchedule enrollment) {
        // A Long argument matches putExtra's Serializable overload, and getLongExtra later reads
        // it back as a long.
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
        // The casts pick putExtra's Parcelable overload; a null value passes the cast and is
        // stored as null.
        return intent.putExtra(EXTRA_CLASS, (Parcelable) classType)
                .putExtra(EXTRA_APPOINTMENT, (Parcelable) appointment).putExtra(EXTRA_ENROLLMENT, (Parcelable) enrollment);
    }

    /**
     * Shared by every SalesApi call here, so any failure closes the loading dialog and shows the
     * error.
     */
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
        // Read once, so every call from this screen uses this site.
        siteId = Application.getInstance().getSession().getSiteId();
        totalView = (TextView) findViewById(R.id.checkout_total);
        cardsView = (RecyclerView) findViewById(R.id.checkout_cards);
        cardsView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.checkout_button_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // A new card is added here and then listed with the saved ones (onResume reloads them).
        findViewById(R.id.checkout_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the configuration held at tap time, which stays null until onResume's
                // answer arrives.
                startActivity(AddPaymentCardActivity.createIntent(POSCheckoutActivity.this,
                        paymentState.getPaymentConfiguration(), false));
            }
        });

        // The cart is filled once; a recreated screen reads the cart as it stands.
        if (savedInstanceState != null) {
            loadCart();
        } else if (getIntent().hasExtra(EXTRA_ITEM)) {
            // The extras are tried in the order item, package, product id, and only the first one
            // present is added. Each add reloads the cart only after the server confirms it, so
            // the total includes the new line.
            SalesApi.addCatalogItemToCart(siteId, JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_ITEM),
                    CatalogItem.class), new Response.Listener<CartItem>() {
                @Override
                public void onResponse(CartItem response) {
                    loadCart();
                }
            }, errorListener);
        } else if (getIntent().hasExtra(EXTRA_PACKAGE)) {
            // Only the catalog package is set on the request.
            AddPackageToCartRequest request = new AddPackageToCartRequest();
            request.setCatalogPackage(JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_PACKAGE), CatalogPackage.class));
            SalesApi.addPackageToCart(siteId, request, new Response.Listener<CartPackage>() {
                @Override
                public void onResponse(CartPackage response) {
                    loadCart();
                }
            }, errorListener);
        } else if (getIntent().hasExtra(EXTRA_PRODUCT_ID)) {
            // The long id is narrowed to int, keeping only its low 32 bits.
            SalesApi.addCartItemById(siteId, (int) getIntent().getLongExtra(EXTRA_PRODUCT_ID, 0),
                    new Response.Listener<CartItem>() {
                        @Override
                        public void onResponse(CartItem response) {
                            loadCart();
                        }
                    }, errorListener);
        } else {
            // Reached when no purchase extras exist, so only the current cart is shown.
            loadCart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so a card added meanwhile is listed.
        SalesApi.getPaymentConfiguration(siteId, new Response.Listener<PaymentConfiguration>() {
            @Override
            public void onResponse(PaymentConfiguration configuration) {
                // The configuration is kept for the add-card screen. Its methods are copied into a
                // new list, and a null list becomes an empty one, so showCards and pay see an
                // empty list rather than null.
                paymentState.setPaymentConfiguration(configuration);
                paymentState.setPaymentMethods(configuration.getPaymentMethods() == null ? new ArrayList<PaymentMethod>()
                        : new ArrayList<>(configuration.getPaymentMethods()));
                showCards();
            }
        }, errorListener);
    }

    private void loadCart() {
        SalesApi.getCart(siteId, new Response.Listener<Cart>() {
            @Override
            public void onResponse(Cart cart) {
                // A missing totals object or total shows as blank; otherwise the amount is
                // formatted as currency in the device's default locale.
                totalView.setText(cart.getTotals() == null || cart.getTotals().getTotal() == null ? ""
                        : NumberFormat.getCurrencyInstance().format(cart.getTotals().getTotal()));
                paymentState.setCart(cart);
                showCards();
            }
        }, errorListener);
    }

    /**
     * Once both the cart and the member's methods are in, lists the saved cards to choose from;
     * the checked card takes the cart's total in the consumption map.
     */
    private void showCards() {
        // Whichever of the cart and configuration answers arrives second passes this check and
        // draws the list. For example, if the cart comes first it returns here, and the
        // configuration answer then draws the list.
        if (paymentState.getCart() == null || paymentState.getPaymentMethods() == null) {
            return;
        }
        // A rebuilt list starts a new choice: the card checked earlier is forgotten, and a fresh
        // ConsumptionMap is made from the current cart.
        paymentMethod = null;
        paymentState.setConsumptionMap(new ConsumptionMap(paymentState.getCart()));
        ((TextView) findViewById(R.id.checkout_payment)).setText(
                PaymentUtils.filterByType(paymentState.getPaymentMethods(), "CreditCard").isEmpty()
                        ? getString(R.string.please_add_payment_method) : "");
        // The adapter receives the shared state and the map's getTotal2 amount; its listener keeps
        // the checked card in paymentMethod.
        cardsView.setAdapter(new CardSelectAdapter(paymentState, paymentState.getConsumptionMap().getTotal2(),
                new CardSelectAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean isChecked, PaymentMethod creditCard) {
                        // Unchecking a card clears the choice, so pay refuses until another card
                        // is checked.
                        paymentMethod = isChecked ? creditCard : null;
                    }
                }));
    }

    /**
     * With no saved card the member adds one first; otherwise the checked card pays the cart and
     * the cart is checked out.
     */
    private void pay() {
        // Before the configuration has arrived, the tap does nothing.
        if (paymentState.getPaymentMethods() == null) {
            return;
        } else if (PaymentUtils.filterByType(paymentState.getPaymentMethods(), "CreditCard").isEmpty()) {
            // With no credit card among the methods, the tap opens the add-card screen instead;
            // onResume reloads the methods on return.
            startActivity(AddPaymentCardActivity.createIntent(this, paymentState.getPaymentConfiguration(), false));
            return;
        } else if (paymentMethod == null || !paymentState.getConsumptionMap().isFullyPaid()) {
            Toast.makeText(this, R.string.please_select_item_single, Toast.LENGTH_SHORT).show();
            return;
        }
        dialogHelper.showLoadingDialog();
        // Checkout is sent only after the payment has been added; a failure in either call stops
        // the chain at errorListener.
        SalesApi.addPaymentToCart(siteId, paymentMethod, new Response.Listener<CartPaymentItem>() {
            @Override
            public void onResponse(CartPaymentItem response) {
                SalesApi.checkout(siteId, new ConsumerCheckoutRequest(), new Response.Listener<HttpResponseMessage>() {
                    @Override
                    public void onResponse(HttpResponseMessage response) {
                        dialogHelper.dismissProgressDialog();
                        Toast.makeText(POSCheckoutActivity.this, R.string.checkout_success_message,
                                Toast.LENGTH_LONG).show();
                        // RESULT_OK tells the caller that the purchase went through.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, errorListener);
            }
        }, errorListener);
    }
}
