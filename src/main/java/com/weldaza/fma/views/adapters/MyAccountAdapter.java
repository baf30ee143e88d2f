/*
 * Binds a list of account rows into a sectioned RecyclerView: client profile cards, balance
 * summaries, and purchased service rows grouped under uppercased payment-month headers. Each row's
 * MyAccountType ordinal serves as its view type. getItemLayout, createItemHolder and bindItem each
 * turn that ordinal back into the type to pick the matching layout, holder class and bind method.
 * Settings read once in the constructor (whether to hide the user photo, and which currency format
 * to use) apply to every later bind. The profile card caches the fetched profile image URL on the
 * session user, so later binds skip the network call.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CurrencyFormatter;
import com.weldaza.fma.util.StringUtils;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionProvince;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAccountAdapter extends BaseSectionAdapter<MyAccountItem<?>> {

    /**
     * Short-style date format in the default locale, shared by the unpaid class labels and the
     * service rows' purchase, expiry and since dates.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(SimpleDateFormat.SHORT);
    /**
     * Chosen once in the constructor from the studio's location settings and used only for the
     * balance amount.
     */
    private final NumberFormat currencyFormat;
    /**
     * May be null; the balance row then ignores taps on its unpaid class list.
     */
    private final UnpaidClassesListener unpaidClassesListener;

    /**
     * Optional; when it carries a non-empty name, that name replaces the user's own state on the
     * profile card.
     */
    private final WorldRegionProvince region;
    /**
     * Read from gym settings in the constructor, and false when none exist; it hides the profile
     * picture, stops image loading and moves the edit button beside the name.
     */
    private boolean hideUserPhoto;

    /**
     * Callback for taps on the balance row's unpaid class list; it receives every unpaid class
     * label, not only the three shown in the row.
     */
    public interface UnpaidClassesListener {
        void onUnpaidClassesClick(String[] unpaidClasses);
    }

    public MyAccountAdapter(Context context, AppSession session, List<MyAccountItem<?>> items, UnpaidClassesListener listener, @Nullable WorldRegionProvince region) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, items, new SectionNamer<MyAccountItem<?>>() {
            // Formats the month name and four-digit year of a service's payment date; this
            // instance belongs to the namer and is used only by it.
            private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

            @Override
            public String getSectionName(MyAccountItem<?> item) {
                // Only service rows with a payment date get a month header name; profile rows,
                // balance rows and services without a payment date return an empty name.
                String result = "";
                Object obj = item.getData();
                if (obj instanceof ClientService) {
                    ClientService service = (ClientService) item.getData();
                    result = service.getPaymentDate() != null ? monthFormat.format(service.getPaymentDate()).toUpperCase() : "";
                }
                return result;
            }
        });
        LocationMBOSettings locationSettings = session.getMboSettings();
        // Each settings lookup falls back to null so the defaults below apply when the session has
        // no gym or location data.
        GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        hideUserPhoto = gymSettings != null ? gymSettings.getHideUserPhoto() : false;
        // Without location settings the amount is formatted for the US English locale instead of
        // the studio's locale.
        currencyFormat = locationSettings != null
                ? CurrencyFormatter.getCurrencyFormat(locationSettings.getStudioLocale(), locationSettings.getUseRegionCurrency())
                : CurrencyFormatter.getLocaleCurrencyFormat("en-US");
        this.unpaidClassesListener = listener;
        this.region = region;
    }

    @Override
    public int getItemViewType(int position) {
        int result = super.getItemViewType(position);
        // keep the base adapter's special -55 view type
        if (result != -55) {
            // Every other row uses its MyAccountType ordinal, which the three methods below index
            // back into values(), so these view types and the enum order stay in step.
            result = getItemAt(position).getType().ordinal();
        }

        return result;
    }

    @Override
    protected int getItemLayout(int viewType) {
        // BalanceInfo and ClientInfo get their own layouts; every other type, including service
        // rows, falls back to the generic account row.
        MyAccountItem.MyAccountType type = MyAccountItem.MyAccountType.values()[viewType];
        int layout;

        switch (type) {
            case BalanceInfo:
                layout = R.layout.profile_myaccount_balance_row;
                break;
            case ClientInfo:
                layout = R.layout.profile_myaccount_client_row;
                break;
            default:
                layout = R.layout.profile_myaccount_row;
        }

        return layout;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View v) {
        // This switch must pick the same branch as getItemLayout and bindItem for a given view
        // type, or the casts in bindItem would meet a mismatched holder.
        MyAccountItem.MyAccountType type = MyAccountItem.MyAccountType.values()[viewType];
        RecyclerView.ViewHolder holder;

        switch (type) {
            case BalanceInfo:
                holder = new BalanceViewHolder(v);
                break;
            case ClientInfo:
                holder = new ClientInfoViewHolder(v);
                break;
            default:
                holder = new ServiceViewHolder(v);
        }

        return holder;
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
        MyAccountItem.MyAccountType type = MyAccountItem.MyAccountType.values()[viewType];

        switch (type) {
            case BalanceInfo:
                bindBalance(position, (BalanceViewHolder) holder);
                break;
            case ClientInfo:
                bindClientInfo(position, (ClientInfoViewHolder) holder);
                break;
            default:
                bindService(position, (ServiceViewHolder) holder);
        }
    }

    /**
     * Shows the balance and up to three unpaid classes, each as name plus short start date. For
     * example, five unpaid visits fill a five-entry array, but only the first three lines appear
     * in the row, while a tap hands all five labels to the listener.
     */
    private void bindBalance(int position, BalanceViewHolder holder) {
        MyAccountItem<?> item = getItemAt(position);
        ClientBalanceItem balanceItem = (ClientBalanceItem) item.getData();

        List<Visit> unpaidVisits = balanceItem.getUnpaidClasses();
        final String[] unpaidClasses = new String[unpaidVisits.size()];
        String[] summary = new String[Math.min(unpaidVisits.size(), 3)];
        for (int i = 0; i < unpaidClasses.length; i++) {
            Visit visit = unpaidVisits.get(i);

            unpaidClasses[i] = String.format("%s %s", visit.getName(), dateFormat.format(visit.getStartDateTime()));

            if (i < summary.length) {
                summary[i] = unpaidClasses[i];
            }
        }

        holder.balanceView.setText(currencyFormat.format(balanceItem.getBalance()));

        // An empty summary means no unpaid classes, so the row shows the uppercased none text and
        // the listener is cleared so a recycled row cannot report an older list.
        if (summary.length > 0) {
            holder.unpaidClassesView.setText(StringUtils.join(summary, "\n"));
            holder.unpaidClassesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unpaidClassesListener != null) {
                        unpaidClassesListener.onUnpaidClassesClick(unpaidClasses);
                    }
                }
            });
        } else {
            holder.unpaidClassesView.setText(getContext().getString(R.string.profile_myaccount_none).toUpperCase());
            holder.unpaidClassesView.setOnClickListener(null);
        }
    }

    /**
     * Fills the profile card from the account's User, resolves a profile picture through the
     * session cache, the network or the client photo, and positions the edit button by whether the
     * photo is hidden.
     */
    private void bindClientInfo(final int position, final ClientInfoViewHolder holder) {
        Resources res = getContext().getResources();
        MyAccountItem<?> item = getItemAt(position);

        ClientAccountItem accountItem = (ClientAccountItem) item.getData();
        User user = accountItem.getMboUser();

        holder.nameView.setText(user.getFirstname() + " " + user.getLastname());
        holder.emailView.setText(user.getUsername());
        holder.addressView.setText(user.getAddress());
        holder.cityView.setText(user.getCity());
        holder.countryView.setText(user.getCountry());

        // The region name wins over the user's own state only when it is non-null and non-empty.
        String state = region != null && region.getName() != null && !region.getName().isEmpty() ? region.getName() : user.getState();
        String zip = user.getZip();

        // With both zip and state present the text reads "zip, state"; with only one present, that
        // one is shown alone; with neither, the empty or null zip is set and the view shows
        // nothing.
        if ((state == null || "".equals(state)) || (zip == null || "".equals(zip))) {
            if (state != null && !"".equals(state)) {
                holder.stateView.setText(state);
            } else {
                holder.stateView.setText(zip);
            }
        } else {
            holder.stateView.setText(String.format("%1$s, %2$s", zip, state));
        }
        holder.phoneView.setText(user.getMobilePhone());

        holder.profilePicView.setVisibility(hideUserPhoto ? View.GONE : View.VISIBLE);
        holder.profilePicView.setFillColorResource(R.color.menuPrimaryText);
        holder.profilePicView.setBorderColorResource(R.color.menuPrimaryText);
        holder.profilePicView.setDefaultImageResId(R.drawable.staff_profile);
        // A null URL on the session user means no fetch has run yet, an empty string means the
        // fetch failed, and any other value is a cached image URL.
        String profileImageUrl = SessionManager.getUser() != null ? SessionManager.getUser().profileImageUrl : null;
        if (profileImageUrl == null) {
            // On success the URL is stored on the session user and saved back through setUser, so
            // later binds take the cached branch instead of calling again.
            ApiManager.getInstance().getUserApi().getProfileImage(new Response.Listener<ProfileImageResponse>() {
                @Override
                public void onResponse(ProfileImageResponse response) {
                    String imageUrl = response.getUrl();
                    SessionManager.getUser().profileImageUrl = imageUrl;
                    SessionManager.setUser(SessionManager.getUser());
                    loadProfileImage(imageUrl, holder, hideUserPhoto);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Recording an empty URL stops later binds from retrying the request and sends
                    // them straight to the client photo fallback.
                    SessionManager.getUser().profileImageUrl = "";
                    Client client = Application.getInstance().getSession().getClient();
                    if (client != null) {
                        String photoUrl = client.getPhotoURL();
                        // The fallback loads only when the client has a non-empty photo URL.
                        if (!StringUtils.isEmpty(photoUrl)) {
                            loadProfileImage(photoUrl, holder, hideUserPhoto);
                        }
                    }
                }
            });
        } else {
            if(!"".equals(profileImageUrl)){
                loadProfileImage(profileImageUrl, holder, hideUserPhoto);
            } else {
                Client client = Application.getInstance().getSession().getClient();
                if (client != null) {
                    // A null client photo URL is passed through here, and loadProfileImage then
                    // does nothing.
                    loadProfileImage(client.getPhotoURL(), holder, hideUserPhoto);
                }
            }
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout when the account has
        // no edit action.
        holder.editButton.setVisibility(accountItem.getClientEditOnClickListener() != null ? View.VISIBLE : View.INVISIBLE);

        // Both branches first clear the BELOW, RIGHT_OF and ALIGN_BOTTOM anchors by passing 0, so
        // only the rules set next take effect on these params.
        if (hideUserPhoto) {
            RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) holder.editButton.getLayoutParams();
            final int sixteenPx;
            // Converted from dp with the screen density and truncated to whole pixels; at density
            // 2.0 this gives a 20 px left margin.
            sixteenPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,res.getDisplayMetrics());
            editLayoutParams.addRule(RelativeLayout.BELOW, 0);
            editLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            editLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            editLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.client_name);
            // END_OF exists only from API 17 (JELLY_BEAN_MR1), so older devices use RIGHT_OF
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                editLayoutParams.addRule(RelativeLayout.END_OF, R.id.client_name);
            } else {
                editLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.client_name);
            }
            editLayoutParams.leftMargin = sixteenPx;
            editLayoutParams.topMargin = 0;
            holder.editButton.setLayoutParams(editLayoutParams);
        } else {
            final int negFifteenPx;
            final int negThirtyFivePx;
            // The negative margins pull the button back over the photo's lower end corner; at
            // density 2.0 they become -30 px top and -70 px left.
            negFifteenPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,-15,res.getDisplayMetrics());
            negThirtyFivePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,-35,res.getDisplayMetrics());
            RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) holder.editButton.getLayoutParams();
            editLayoutParams.addRule(RelativeLayout.BELOW, 0);
            editLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            editLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            editLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_pic);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                editLayoutParams.addRule(RelativeLayout.END_OF, R.id.profile_pic);
            } else {
                editLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.profile_pic);
            }
            editLayoutParams.leftMargin = negThirtyFivePx;
            editLayoutParams.topMargin = negFifteenPx;
            holder.editButton.setLayoutParams(editLayoutParams);
        }

        // The photo and the edit button share the account's edit listener; when it is null, taps
        // on both are cleared.
        holder.profilePicView.setOnClickListener(accountItem.getClientEditOnClickListener());
        holder.editButton.setOnClickListener(accountItem.getClientEditOnClickListener());
        // Without a listener the member card button stays invisible, so it cannot be tapped.
        if (accountItem.getMemberShipCardOnClickListener() == null) {
            holder.memberCardButton.setVisibility(View.INVISIBLE);
        } else {
            holder.memberCardButton.setVisibility(View.VISIBLE);
            holder.memberCardButton.setOnClickListener(accountItem.getMemberShipCardOnClickListener());
        }

        holder.facebookButton.setOnClickListener(accountItem.getSyncFacebookOnClickListener());
    }

    /**
     * Loads the URL into the circular image view through the shared Volley image loader, only when
     * the URL is non-null and the adapter's hideUserPhoto is false.
     */
    protected void loadProfileImage(String url, ClientInfoViewHolder holder, boolean hideUserPhoto) {
        if (url != null && !this.hideUserPhoto) {
            holder.profilePicView.setImageUrl(url, ApiManager.getInstance().getImageLoader());
        }
    }

    /**
     * Fills a purchased service row with name, purchase and expiry dates and remaining-of-total
     * counts, then marks it active or inactive.
     */
    protected void bindService(int position, ServiceViewHolder holder) {
        MyAccountItem<?> item = getItemAt(position);
        ClientService service = (ClientService) item.getData();

        holder.nameView.setText(service.getName());

        Date paidDate = service.getPaymentDate();
        Date expireDate = service.getExpirationDate();
        Date activeSinceDate = service.getActiveDate();

        // Unlike the section namer, this formats both dates directly, so a service row needs a
        // payment and an expiration date.
        holder.expiresView.setText(getContext().getString(R.string.profile_myaccount_item_expires, dateFormat.format(expireDate)));
        holder.purchasedView.setText(getContext().getString(R.string.profile_myaccount_item_purchased, dateFormat.format(paidDate)));

        // For example, 3 remaining of 10 are passed as "3" and "10" into the remaining string.
        String remainingCount = String.valueOf(service.getRemaining());
        String totalCount = String.valueOf(service.getCount());
        holder.remainingView.setText(getContext().getString(R.string.profile_myaccount_item_remaining, remainingCount, totalCount));

        // A service counts as active only while it is flagged current and its expiration is not
        // before now, so one expiring at this very instant is still active; only active rows show
        // the active-since line.
        if (!expireDate.before(Calendar.getInstance().getTime()) && service.getCurrent()) {
            holder.activeSinceView.setVisibility(View.VISIBLE);
            holder.activeSinceView.setText(getContext().getString(R.string.profile_myaccount_item_since, dateFormat.format(activeSinceDate)));
            holder.activeView.setText(R.string.profile_myaccount_item_active);
            holder.activeView.setTextColor(ContextCompat.getColor(getContext(), R.color.successAction));
        } else {
            holder.activeView.setText(R.string.profile_myaccount_item_inactive);
            holder.activeView.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            holder.activeSinceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getEmptyText() {
        return getContext().getString(R.string.profile_myaccount_empty_section);
    }

    /**
     * Holds the balance row's amount text and the tappable unpaid class summary.
     */
    private class BalanceViewHolder extends RecyclerView.ViewHolder {
        TextView balanceView;
        TextView unpaidClassesView;

        public BalanceViewHolder(View itemView) {
            super(itemView);

            balanceView = (TextView) itemView.findViewById(R.id.user_balance);
            unpaidClassesView = (TextView) itemView.findViewById(R.id.unpaid_classes);
        }
    }

    /**
     * Service row holder; its constructor also restyles the left block's background, once per
     * holder rather than on each bind.
     */
    private class ServiceViewHolder extends SelectableItemHolder {
        TextView nameView;
        TextView remainingView;
        TextView purchasedView;
        TextView expiresView;
        TextView activeSinceView;
        TextView activeView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            activeView = (TextView) itemView.findViewById(R.id.item_active);
            activeSinceView = (TextView) itemView.findViewById(R.id.item_active_since);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            remainingView = (TextView) itemView.findViewById(R.id.item_remaining);
            purchasedView = (TextView) itemView.findViewById(R.id.item_purchased);
            expiresView = (TextView) itemView.findViewById(R.id.item_expires);

            // handle styling of the left block
            {
                Context context = getContext();
                Resources resources = context.getResources();
                View leftView = itemView.findViewById(R.id.item_row_left);
                StateListDrawable stateListDrawable = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
                leftView.setBackgroundDrawable(stateListDrawable);

                // The enabled state is set only so getCurrent returns the enabled layer drawable,
                // and the saved state is restored afterwards.
                int[] states = stateListDrawable.getState();
                int[] newState = new int[]{android.R.attr.state_enabled};
                stateListDrawable.setState(newState);
                // mutate gives these drawables their own state, so recoloring them does not change
                // other drawables loaded from the same resource.
                LayerDrawable layerDrawable = (LayerDrawable) stateListDrawable.getCurrent().mutate();
                GradientDrawable borderShape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.border).mutate();
                GradientDrawable innerShape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background).mutate();
                int baseColor = ContextCompat.getColor(context, android.R.color.black);
                // The border gets a higher alpha than the fill; if the darkening setting were 0.5,
                // the border alpha would be 0.6 and the fill alpha 0.5, both over black.
                int borderColor = ColorUtils.withAlpha(baseColor, 1.0f - AppSettings.scheduleTimeBoxDarkening * 0.8f);
                int innerColor = ColorUtils.withAlpha(baseColor, 1.0f - AppSettings.scheduleTimeBoxDarkening);
                borderShape.setStroke((int) resources.getDimension(R.dimen.schedule_time_border_width),
                        borderColor,
                        resources.getDimension(R.dimen.schedule_time_border_dash_width),
                        resources.getDimension(R.dimen.schedule_time_border_dash_gap));
                innerShape.setColor(innerColor);

                stateListDrawable.setState(states);
            }
        }
    }

    /**
     * Holds the profile card's views; the Facebook button is colored once, when the holder is
     * created.
     */
    private class ClientInfoViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profilePicView;
        TextView nameView;
        TextView addressView;
        TextView cityView;
        TextView stateView;
        TextView countryView;
        TextView phoneView;
        TextView emailView;
        ImageView editButton;
        Button memberCardButton;
        IconButton facebookButton;

        public ClientInfoViewHolder(View itemView) {
            super(itemView);
            profilePicView = (CircleImageView) itemView.findViewById(R.id.profile_pic);
            nameView = (TextView) itemView.findViewById(R.id.client_name);
            addressView = (TextView) itemView.findViewById(R.id.client_address);
            cityView = (TextView) itemView.findViewById(R.id.client_city);
            stateView = (TextView) itemView.findViewById(R.id.client_state);
            countryView = (TextView) itemView.findViewById(R.id.client_country);
            phoneView = (TextView) itemView.findViewById(R.id.client_phone);
            emailView = (TextView) itemView.findViewById(R.id.client_mail);
            editButton = (ImageView) itemView.findViewById(R.id.profile_edit);
            memberCardButton = (Button) itemView.findViewById(R.id.member_card_button);
            facebookButton = (IconButton) itemView.findViewById(R.id.fb_button);

            ButtonStyler.styleButton(facebookButton, ContextCompat.getColor(getContext(), R.color.facebook));
        }
    }
}
