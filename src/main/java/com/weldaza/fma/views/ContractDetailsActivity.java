/*
 * Shows a contract package's description, start date, totals and item rows, and builds a server
 * cart for it before the user moves on to terms or signing. A fresh start decodes a CatalogPackage
 * from the intent and binds it without a cart so the screen fills at once. initializeCart then
 * resets the cart, fetches the payment configuration and adds the package, and the returned
 * CartPackage is bound again. bindContract is the single render path and also runs after a
 * start-date change updates the cart. cartPackage, catalogPackage and paymentConfiguration are
 * shared state saved across recreation, and onDestroy abandons the cart unless onSaveInstanceState
 * ran first.
 */
package com.weldaza.fma.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppState;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.CalendarUtil;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.UiUtils;
import com.weldaza.fma.views.dialog.BaseDialogFragment;
import com.weldaza.fma.views.dialog.ExpirationDatePickerFragment;
import com.weldaza.fma.views.listrow.SimplePricingListRowView;
import com.weldaza.fma.views.widgets.MiniContractSummaryView;
import com.weldaza.fma.views.widgets.custom.TotalsRowView;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest;
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.api.sales.templates.SalesItemHelper;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.codec.StringCodec;
import com.galrelor.android.util.time.FastDateFormat;
import com.galrelor.connect.utils.CatalogItemUtil;
import com.galrelor.connect.utils.ErrorParser;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContractDetailsActivity extends FMAActionBarActivity {

    /**
     * Serializes the package to JSON and encodes it with StringCodec into one string extra;
     * onCreate reverses both steps.
     */
    public static Intent createIntent(Context context, CatalogPackage pkg) {
        Intent intent = new Intent(context, ContractDetailsActivity.class);
        intent.putExtra(BUNDLE_KEY_CONTRACT, StringCodec.encode(JsonUtils.toJson(pkg)));
        return intent;
    }

    /**
     * In the intent this key holds a CatalogPackage, but in saved state it holds the CartPackage,
     * so onCreate reads it as a different type depending on where it came from.
     */
    private static final String BUNDLE_KEY_CONTRACT = "BUNDLE_KEY_CONTRACT";
    private static final String BUNDLE_KEY_ORIGINAL_CATALOGPACKAGE = "BUNDLE_KEY_ORIGINAL_CATALOGPACKAGE";
    /**
     * Written as plain JSON without StringCodec, unlike the two package keys, so onCreate reads it
     * back without decoding.
     */
    private static final String SAVED_INSTANCE_STATE_PAYMENT_CONFIGURATION = "SAVED_INSTANCE_STATE_PAYMENT_CONFIGURATION";
    private static final String TODAYS_TOTAL_DIALOG_TAG = "TODAYS_TOTAL_DIALOG_TAG";

    private View changeDateButton;
    private View nextButton;
    private TextView descriptionView;
    private View descriptionLabel;
    private TextView paymentStartDateView;
    private TotalsRowView totalsRowView;
    private MiniContractSummaryView miniSummaryView;
    /**
     * Null until the server returns a cart; the change-date and next buttons do nothing while it
     * is null.
     */
    private CartPackage cartPackage;
    /**
     * The package the screen was opened with, kept beside the cart so date changes, saved state
     * and the add-to-cart callback can rebind from it.
     */
    private CatalogPackage catalogPackage;
    /**
     * Filled by initializeCart or by restored state, and passed to the summary and totals views;
     * it is still null during the first cart-less bind.
     */
    private PaymentConfiguration paymentConfiguration;
    private ViewGroup itemsContainer;
    private DialogHelper dialogHelper;

    /**
     * Decides whether onDestroy abandons the server cart; set in onCreate and cleared in
     * onSaveInstanceState.
     */
    private boolean cartAbandonable;

    /**
     * Shown when the today's total label is tapped; reused across recreation through its fragment
     * tag.
     */
    private BaseDialogFragment totalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_details);
        // A new instance always starts able to abandon its cart; the flag cleared by
        // onSaveInstanceState belonged to the previous instance.
        cartAbandonable = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        descriptionLabel = findViewById(R.id.contract_details_description_label);
        descriptionView = (TextView) findViewById(R.id.contract_description);
        paymentStartDateView = (TextView) findViewById(R.id.contract_details_payment_start_date);
        totalsRowView = (TotalsRowView) findViewById(R.id.contract_details_totals_row);

        // Must run before bindContract, whose click listener on the total label shows this dialog.
        loadTotalDialog();

        changeDateButton = findViewById(R.id.contract_details_button_change_date);
        changeDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the cart has not been loaded yet (or failed to load)
                if (cartPackage == null) {
                    return;
                }
                // The picker opens on the prorate date, else the start date, else today when the
                // template has neither.
                Calendar cal = Calendar.getInstance();
                Date date = cartPackage.getCatalogPackage().getContractTemplate().getProrateDate();
                if (date == null) {
                    date = cartPackage.getCatalogPackage().getContractTemplate().getStartDate();
                }
                if (date != null) {
                    cal.setTime(date);
                }
                getDialogHelper().showExpirationDatePicker(R.string.contract_select_start_date, 0,
                        1, cal, ExpirationDatePickerFragment.FIELD_MONTH_FLAG
                                | ExpirationDatePickerFragment.FIELD_YEAR_FLAG
                                | ExpirationDatePickerFragment.FIELD_DAY_FLAG,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month,
                                    int day) {
                                Calendar date = Calendar.getInstance();
                                // Clearing the time fields first leaves startDate with no time of
                                // day, so the equals check below is not thrown off by the current
                                // clock time.
                                CalendarUtil.clearTimeFields(date);
                                date.set(year, month, day);

                                Date startDate = ((Calendar) date.clone()).getTime();
                                // The helper may move the picked day to the contract's real start;
                                // when it returns a different day, the picked day becomes the
                                // prorate date and the returned day the start date.
                                Date contractStartDate = SalesItemHelper.computeContractStartDate(
                                        cartPackage.getCatalogPackage().getContractTemplate(),
                                        startDate);
                                if (contractStartDate.equals(startDate)) {
                                    // the start date was not shifted, so there is no prorate date
                                    startDate = null;
                                }

                                // store the chosen dates on both packages and update the cart
                                cartPackage.getCatalogPackage().getContractTemplate()
                                        .setProrateDate(startDate);
                                cartPackage.getCatalogPackage().getContractTemplate()
                                        .setStartDate(contractStartDate);
                                // The catalog package gets the same dates so a later rebind or
                                // saved state shows the chosen start.
                                catalogPackage.getContractTemplate().setProrateDate(startDate);
                                catalogPackage.getContractTemplate().setStartDate(contractStartDate);

                                final int siteId = Application.getInstance().getSession()
                                        .getSiteId();

                                getDialogHelper().showLoadingDialog();
                                // The response replaces cartPackage through bindContract; a
                                // failure goes to the shared errorListener, which also closes the
                                // loading dialog.
                                SalesApi.updateCartPackage(siteId, cartPackage,
                                        new Response.Listener<CartPackage>() {
                                            @Override
                                            public void onResponse(CartPackage response) {
                                                bindContract(response, catalogPackage);
                                                getDialogHelper().dismissProgressDialog();
                                            }
                                        }, errorListener);
                            }

                        });
            }
        });
        miniSummaryView = (MiniContractSummaryView) findViewById(R.id.contract_details_mini_summary);
        itemsContainer = (ViewGroup) findViewById(R.id.contract_details_items_list);
        nextButton = findViewById(R.id.contract_details_button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the cart exists, the cart package rather than the catalog package is
                // forwarded, so the next screen works on the server cart.
                if (cartPackage != null) {
                    // Terms are shown first only when the template has contract text configured;
                    // otherwise the user goes straight to signing.
                    if (cartPackage.getCatalogPackage().getContractTemplate()
                            .isContractTextConfigured()) {
                        startActivity(ContractTermsConditionsActivity.createIntent(ContractDetailsActivity.this,
                                cartPackage));
                    } else {
                        startActivity(ContractSignatureActivity.createIntent(
                                ContractDetailsActivity.this, cartPackage));
                    }
                }
            }

        });

        CartPackage originalCartPackage = null;
        CatalogPackage pkg = null;
        // After recreation the cart and original package come from saved state, so no new cart is
        // requested; a fresh start has only the catalog package from the intent.
        if (savedInstanceState != null) {
            originalCartPackage = JsonUtils.fromJson(
                    StringCodec.decode(savedInstanceState.getString(BUNDLE_KEY_CONTRACT)),
                    CartPackage.class);
            pkg = JsonUtils.fromJson(StringCodec.decode(savedInstanceState
                    .getString(BUNDLE_KEY_ORIGINAL_CATALOGPACKAGE)), CatalogPackage.class);
            paymentConfiguration = JsonUtils.fromJson(
                    savedInstanceState.getString(SAVED_INSTANCE_STATE_PAYMENT_CONFIGURATION),
                    PaymentConfiguration.class);
        } else if (getIntent().hasExtra(BUNDLE_KEY_CONTRACT)) {
            pkg = JsonUtils.fromJson(StringCodec.decode(getIntent().getStringExtra(BUNDLE_KEY_CONTRACT)),
                    CatalogPackage.class);
        }

        if (originalCartPackage == null && pkg != null && pkg.getContractTemplate() != null) {
            // this is the case where we are just binding a contract - goes to
            // add package to cart
            bindContract(null, pkg);
            // bindContract above has already set catalogPackage, which the add-to-cart callback
            // reads, so these two calls must stay in this order.
            initializeCart(pkg);
        } else if (originalCartPackage != null && pkg != null) {
            // restored state with both the cart package and the original catalog package
            bindContract(originalCartPackage, pkg);
        } else {
            // Reached when no source gave a package, when a fresh package has no contract
            // template, or when restored state has a cart but no package.
            throw new IllegalArgumentException("You must pass a valid contract to the intent");
        }
    }
    
    /**
     * Reuses the dialog fragment the fragment manager restored under its tag, and builds a new one
     * with the message and OK button only when none exists, so a recreated activity does not
     * create a second copy.
     */
    private void loadTotalDialog() {
        totalDialog = (BaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TODAYS_TOTAL_DIALOG_TAG);
        
        if (totalDialog == null) {
            totalDialog = new BaseDialogFragment<>()
                    .setDialogTag(TODAYS_TOTAL_DIALOG_TAG)
                    .setMessageRes(R.string.total_dialog_message)
                    .setPositiveButtonRes(android.R.string.ok);
        }
    }

    /**
     * Renders from the package and, when present, the cart; with cart null every price comes from
     * the catalog package, so it can run before the cart exists and again once it arrives. Both
     * arguments become the activity's current state.
     */
    public void bindContract(CartPackage cart, @NonNull final CatalogPackage pkg) {
        this.cartPackage = cart;
        this.catalogPackage = pkg;
        // The summary gets the studio's locale, while the start date below is formatted with the
        // device's default locale.
        final Locale locale = LocationMBOSettings.getLocale(AppSession.getInstance(this)
                .getStudioLocale());

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(pkg.getName());

        ContractItemMetadataTemplate template = pkg.getContractTemplate();

        if (template != null) {
            String description = template.getDescription();
            if (TextUtils.isEmpty(description)) {
                description = pkg.getName(); // try to show a description
                                             // anyway, as a fallback
            }
            descriptionView.setText(description);
            // When both the description and the package name are empty, the label and the text are
            // hidden together.
            descriptionLabel.setVisibility(TextUtils.isEmpty(description) ? View.GONE
                    : View.VISIBLE);
            descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE
                    : View.VISIBLE);
            // The autopay price comes from the cart once it exists, otherwise from the catalog
            // package pricing.
            miniSummaryView.setContractTemplate(template,
                    (cart == null) ? pkg.getPricing().getAutopayPrice() : cart.getPricing()
                            .getAutopayPrice(), locale, paymentConfiguration);

            Date start = template.getProrateDate();
            if (start == null) {
                // no prorate date, fall back to the start date
                start = template.getStartDate();
            }
            // Formatted as month/day/year; with neither date set the start text gets an empty
            // date.
            String formatted = (start != null) ? FastDateFormat.getInstance("MM/dd/yyyy", Locale.getDefault()).format(
                    start) : "";
            paymentStartDateView.setText(getString(R.string.contract_starts, formatted));

            // Marks the bound package's template as accepted every time it is bound.
            template.setAgreementTermsAccepted(true);
        }

        boolean offlineBinding = CatalogItemUtil.hasItems(pkg.getItems());
        String startType = (cart != null) ? cart.getCatalogPackage().getContractTemplate()
                .getStartType() : "";
        // The date button shows only when AppState.offline is set, the package has items, and the
        // cart's start type is not SpecificDate; without a cart the start type is empty, so only
        // the first two tests decide.
        changeDateButton.setVisibility((AppState.offline && offlineBinding && !"SpecificDate"
                .equals(startType)) ? View.VISIBLE : View.GONE);

        // total row
        BigDecimal total = (cart != null) ? cart.getPricing().getPurchasingPrice() : pkg
                .getPricing().getDiscountPrice();
        BigDecimal subTotal = (cart != null) ? cart.getPricing().getAskingPrice() : pkg
                .getPricing().getBasePrice();
        BigDecimal taxTotal = (cart != null) ? cart.getPricing().getTax() : BigDecimal.ZERO;
        // Without a cart the discount is base price minus discount price, floored at zero: base
        // 100 and discount price 80 give 20, while a discount price of 120 gives -20 and so 0.
        // With a cart this difference is dropped and the cart's own discount and tax are used.
        BigDecimal discountTotal = subTotal.subtract(total);
        discountTotal = (cart != null) ? cart.getPricing().getDiscount() : (discountTotal
                .compareTo(BigDecimal.ZERO) > 0) ? discountTotal : BigDecimal.ZERO;
        totalsRowView.setTotals(total, subTotal, taxTotal, discountTotal, BigDecimal.ZERO,
                BigDecimal.ZERO, paymentConfiguration);
        // One-time items count only once a cart exists, so the info icon and its dialog never
        // appear on the first, cart-less bind.
        boolean hasOneTimeItems = (cart != null) && CartItemUtil.hasOneTimeItems(pkg);
        totalsRowView.setInfoIcon(hasOneTimeItems);
        if (hasOneTimeItems) {
            totalsRowView.getTodaysTotalLabel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    totalDialog.show(getSupportFragmentManager());
                }
            });
        }

        // items rows
        itemsContainer.removeAllViews();
        // Rows go into one fresh vertical LinearLayout after the old views are removed, so
        // rebinding replaces the rows instead of adding more.
        LinearLayout container = new LinearLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        CatalogItem[] items = pkg.getItems();
        for (CatalogItem item : items) {
            addItemRow(container, item);
        }
        itemsContainer.addView(container);
    }

    /**
     * Chains three requests, each started from the previous one's success: reset the current cart,
     * load the payment configuration, then add the package. Any failure ends the chain in an error
     * listener that closes the loading dialog shown here.
     */
    private void initializeCart(@NonNull final CatalogPackage pkg) {
        getDialogHelper().showLoadingDialog();
        final int siteId = Application.getInstance().getSession().getSiteId();
        final AddPackageToCartRequest contract = new AddPackageToCartRequest();
        contract.setCatalogPackage(pkg);

        SalesApi.abandonCart(siteId,
                new CartAbandonReason().setAsReset("Contract details initialization"),
                new Response.Listener<HttpResponseMessage>() {
                    @Override
                    public void onResponse(HttpResponseMessage response) {
                        SalesApi.getPaymentConfiguration(siteId,
                                new Response.Listener<PaymentConfiguration>() {
                                    @Override
                                    public void onResponse(
                                            PaymentConfiguration response) {
                                        // Stored before the add so the bind that follows can pass
                                        // it to the summary and totals views.
                                        paymentConfiguration = response;

                                        SalesApi.addPackageToCart(siteId,
                                                contract,
                                                new Response.Listener<CartPackage>() {
                                                    @Override
                                                    public void onResponse(CartPackage response) {
                                                        // Uses the field catalogPackage rather than pkg;
                                                        // when called from onCreate both refer to the same
                                                        // package because bindContract set the field first.
                                                        bindContract(response, catalogPackage);
                                                        getDialogHelper()
                                                                .dismissProgressDialog();
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // if there is an error
                                                        // at this point - don't
                                                        // let them try again.
                                                        nextButton.setVisibility(View.GONE);
                                                        errorListener.onErrorResponse(error);
                                                    }
                                                });
                                    }
                                }, errorListener);
                    }
                }, errorListener);
    }

    /**
     * Puts a divider before every row except the first, so three items give row, divider, row,
     * divider, row. The subtext is recurring only when the item's ContractItem template has
     * IsAutoPayItem equal to True in any letter case; a missing template or any other value gives
     * the one-time subtext.
     */
    private void addItemRow(ViewGroup container, CatalogItem item) {
        if (container.getChildCount() != 0) {
            container.addView(UiUtils.createDivider(this));
        }

        SimplePricingListRowView row = new SimplePricingListRowView(container.getContext());
        ItemMetadataTemplate template = SalesItemHelper.findTemplate(item, "ContractItem");
        String subtext = (template != null && "True".equalsIgnoreCase(SalesItemHelper
                .getMetadataValue(template, "IsAutoPayItem"))) ? getString(R.string.recurring_subtext)
                : getString(R.string.onetime_subtext);
        row.setPricingData(item.getName(), null, subtext);
        container.addView(row);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cart is written only once it exists, while the catalog package and payment
        // configuration are always written for onCreate to read back.
        if (cartPackage != null) {
            outState.putString(BUNDLE_KEY_CONTRACT,
                    StringCodec.encode(JsonUtils.toJson(cartPackage)));
        }
        outState.putString(BUNDLE_KEY_ORIGINAL_CATALOGPACKAGE,
                StringCodec.encode(JsonUtils.toJson(catalogPackage)));
        outState.putString(SAVED_INSTANCE_STATE_PAYMENT_CONFIGURATION,
                JsonUtils.toJson(paymentConfiguration));
        // Set this to false so that onDestroy doesn't abandon the cart.
        cartAbandonable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            // The up arrow behaves exactly like back.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shared failure handler: it closes the loading dialog, then shows the error's own message if
     * it has one, else the detail parsed from the server response, else a generic error dialog.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            getDialogHelper().dismissProgressDialog();
            if (error.getMessage() != null) {
                getDialogHelper().showErrorDialog(error.getMessage(), error.getCause());
            } else if (error.networkResponse != null) {
                getDialogHelper().showErrorDialog((ErrorParser.parseErrorDetail(error)).getDetail(),
                        error.fillInStackTrace());
            } else {
                getDialogHelper().showErrorDialog(error.fillInStackTrace());
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Abandons with no listeners, so the outcome is ignored; the site id here comes from the
        // session contact parsed as an integer, unlike the requests above, which use the session
        // site id.
        if (cartAbandonable) {
            SalesApi.abandonCart(
                    Integer.valueOf(Application.getInstance().getSession().getContact()
                            .getSiteid()), new CartAbandonReason(), null, null);
        }
    }

    /**
     * Created on first use so every caller shares one helper and the loading dialog it shows.
     */
    public DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(this);
        }
        return dialogHelper;
    }

}
