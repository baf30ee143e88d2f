/*
 * Displays the signed-in member's card: name, contact details, a profile photo and a barcode of
 * the member id. onCreate takes the Client from the app session, and onCreateView inflates the
 * layout, stores the views in fields and applies the hide-photo setting. populateViews, called
 * from onAccountMissing, fills those fields, so it depends on both earlier steps. The barcode is
 * encoded with ZXing on a background thread and applied on the UI thread. The profile image is
 * loaded by URL, and when no URL is stored yet it is first fetched from the user API.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CircleImageView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.StringUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.User;

import java.util.Locale;

/**
 * Member card showing the client's details and a barcode of the member id.
 */
public class MemberCardFragment extends SessionGatedFragment {
    private TextView nameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView addressView;
    private TextView cityView;
    private TextView countryView;
    private TextView memberIdView;
    private ImageView barcodeView;
    private ProgressBar loadingBar;
    private CircleImageView profileImage;
    /**
     * Set once in onCreate from the session. populateViews dereferences it directly, while the
     * image-loading paths check it for null.
     */
    private Client client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later changes to the session's client are not seen by this fragment, because
        // populateViews reads only this stored field.
        client = getApplicationInstance().getSession().getClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppSession session = getApplicationInstance().getSession();
        GymSettings settings = null;
        if(session.getGymInfo() != null) {
            settings = session.getGymInfo().getSettings();
        }
        View rootView = inflater.inflate(R.layout.fragment_profile_member_card, container, false);

        // Get a reference to the views.
        profileImage = (CircleImageView) rootView.findViewById(R.id.profile_pic);
        nameView = (TextView) rootView.findViewById(R.id.profile_client_name);
        emailView = (TextView) rootView.findViewById(R.id.profile_client_mail);
        phoneView = (TextView) rootView.findViewById(R.id.profile_client_phone);
        addressView = (TextView) rootView.findViewById(R.id.profile_client_address);
        cityView = (TextView) rootView.findViewById(R.id.profile_client_city);
        countryView = (TextView) rootView.findViewById(R.id.profile_client_country);
        memberIdView = (TextView) rootView.findViewById(R.id.member_card_id);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.member_card_loading);
        barcodeView = (ImageView) rootView.findViewById(R.id.member_card_barcode);

        // The photo is hidden only when gym settings exist and ask for it; with no gym info it is
        // shown.
        if (settings != null && settings.getHideUserPhoto()) {
            profileImage.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onAccountMissing() {
        // Within this class, this is the only caller of populateViews.
        populateViews();
    }

    protected void populateViews() {
        // The phone chosen below is the mobile number if non-empty, otherwise the home number if
        // non-empty, otherwise the work number as it is. length() is called on the first two, so
        // they must be non-null.
        User user = SessionManager.getUser();

        // Pick the first available phone number.
        String phone = client.getMobilePhone().length() > 0
                ? client.getMobilePhone()
                : client.getHomePhone().length() > 0 ? client.getHomePhone()
                : client.getWorkPhone();

        AppSession session = getApplicationInstance().getSession();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber output = null;
        // When formatting is enabled, the number is parsed against the location's country code
        // from the MBO settings, or the device locale's country when those settings are missing.
        // It is then shown in national format, without the international prefix.
        if (!AppSettings.disablePhoneFormatting) {
            LocationMBOSettings mboSettings = session.getMboSettings();
            String countryCode = mboSettings == null ? Locale.getDefault().getCountry() : mboSettings.getLocationCountryCode();
            // A NumberParseException leaves output null, so the number is shown exactly as stored.
            try {
                Phonenumber.PhoneNumber input = phoneUtil.parse(phone, countryCode);
                output = input;
            } catch (NumberParseException ignore) {
            }
        }

        if (null != output) {
            // Parsing succeeded, so show the number in national format.
            phone = phoneUtil.format(output, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }

        GymSettings settings = null;
        if(session.getGymInfo() != null) {
            settings = session.getGymInfo().getSettings();
        }

        // Set to default in case settings is null.
        BarcodeFormat codeType = BarcodeFormat.CODE_39;
        // CODE_39 stays the format when there is no gym info; otherwise the gym's configured
        // format is used for both padding and encoding.
        if(settings != null) {
            codeType = settings.getBarcodeType();
        }

        // Set the user's name.
        nameView.setText(client.getFirstName() + " " + client.getLastName());

        // Map retrieved client data to display:
        // 1) Set the email field.
        emailView.setText(client.getEmail());

        // 2) Set the phone number or hide if there is no phone number yet.
        if (phone == null || "".equals(phone)) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(phone);
        }

        // 3) Set addressView or hide if no address was found.
        String addressLine1 = client.getAddressLine1();
        // A null or empty field hides its view instead of showing a blank line; the city and
        // country checks below work the same way.
        if (addressLine1 == null || "".equals(addressLine1)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(client.getAddressLine1());
        }

        // 4) Set cityView or hide if no city was found.
        String city = client.getCity();
        if (city == null || "".equals(city)) {
            cityView.setVisibility(View.GONE);
        } else {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(client.getCity());
        }

        // 5) Set countryView or hide if no country was found.
        String country = client.getCountry();
        if (country == null || "".equals(country)) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(client.getCountry());
        }

        // hide the contact information for locations who have hideMembershipProfileInfo enabled
        setContactVisibility(settings != null && settings.getHideMembershipProfileInfo());

        // Pad the member id if we're using a format that is supposed to be padded.
        String memberIdString = padMemberId(client.getId(), codeType);

        // Generate the barcode.
        generateBarcode(memberIdString, barcodeView, codeType);
        // The label shows the padded id, so it matches the value encoded in the barcode.
        memberIdView.setText(memberIdString);

        // Grab the user's profile image.
        loadProfileImage(user.profileImageUrl);
    }

    /**
     * Passing true hides all five contact views and false shows all five. Because this runs after
     * the per-field checks in populateViews, its setting replaces the visibility those checks
     * chose.
     */
    private void setContactVisibility(boolean visible) {

        emailView.setVisibility(visible ? View.GONE : View.VISIBLE);
        phoneView.setVisibility(visible ? View.GONE : View.VISIBLE);
        addressView.setVisibility(visible ? View.GONE : View.VISIBLE);
        cityView.setVisibility(visible ? View.GONE : View.VISIBLE);
        countryView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The image source depends on url. A non-empty URL is loaded directly. A null URL means none
     * has been fetched yet, so it is requested from the user API. An empty string falls back to
     * the client's photo URL.
     */
    private void loadProfileImage(String url) {
        // Fill and border share the same color.
        profileImage.setFillColorResource(R.color.classDetailTextColor);

        profileImage.setBorderColorResource(R.color.classDetailTextColor);
        // The default image stands in until a URL is set and loaded.
        profileImage.setDefaultImageResId(R.drawable.staff_profile);

        if (!StringUtils.isEmpty(url)) {
            profileImage.setImageUrl(url, ApiManager.getInstance().getImageLoader());
        } else if (url == null) {
            ApiManager.getInstance().getUserApi().getProfileImage(
                    new Response.Listener<ProfileImageResponse>() {
                        @Override
                        public void onResponse(ProfileImageResponse response) {
                            // A missing URL in the response is stored as "". The recursive call
                            // then gets a non-null value, so it cannot reach the API branch again,
                            // and the request does not repeat.
                            final String url = response.getUrl() == null ? "" : response.getUrl();
                            SessionManager.getUser().profileImageUrl = url;
                            SessionManager.setUser(SessionManager.getUser());
                            loadProfileImage(url);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Storing "" on failure means later calls skip the API and use the
                            // client's photo URL directly.
                            SessionManager.getUser().profileImageUrl = "";
                            if (client != null) {
                                final String photoUrl = client.getPhotoURL();
                                profileImage.setImageUrl(photoUrl, ApiManager.getInstance().getImageLoader());
                            }
                        }
                    }
            );
        } else if (client != null) {
            // Get the stuff from the client object.
            final String photoUrl = client.getPhotoURL();
            // Reached for an empty but non-null URL, after a fetch returned none or failed.
            profileImage.setImageUrl(photoUrl, ApiManager.getInstance().getImageLoader());
        }
    }

    /**
     * Same padding as the voucher list: for example, "42" becomes "0000000000042" for EAN_13 and
     * "00000042" for EAN_8, and other formats are left unchanged. The id must be non-null for the
     * EAN cases, since length() is called on it.
     */
    private String padMemberId(String memberIdString, BarcodeFormat type) {
        switch (type) {
            case EAN_13:
                {
                    // Left-pad with zeros to the fixed EAN length; longer ids keep their last digits.
                    int num_digits = memberIdString.length();
                    memberIdString = ("0000000000000" + memberIdString).substring(num_digits).substring(0, 13);
                    break;
                }
            case EAN_8:
                {
                    int num_digits = memberIdString.length();
                    memberIdString = ("00000000" + memberIdString).substring(num_digits).substring(0, 8);
                    break;
                }
            default:
                break;
        }
        return memberIdString;
    }

    /**
     * Encodes on a new thread and sets the bitmap and hides the loading bar only when encoding
     * succeeds. On any other outcome the loading bar stays visible.
     */
    public void generateBarcode(final String numberToGen, final ImageView imgToApply, final BarcodeFormat type) {
        d.a.a_2.b("Generating code for ID %s", numberToGen);
        new Thread(new Runnable() {
            @Override
            public void run() {

                Activity activity = getActivity();
                if (activity == null) {
                    // Returns early when the fragment is no longer attached to an activity.
                    return;
                }
                Resources res = activity.getResources();
                // getActivity() is called once on the worker thread and is null if the fragment
                // was detached before this runs.
                Display display = activity.getWindowManager()
                        .getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // a 10px margin on each side
                int width = size.x - 20;
                // The width is the display width minus 20 pixels, for example 1080 becomes 1060.
                // The height is a fixed dimension in pixels.
                int height = res.getDimensionPixelSize(R.dimen.member_card_barcode_height);

                Bitmap bmp = null;
                Writer writer = new MultiFormatWriter();
                try {
                    // Code 39's basic character set has only uppercase letters. Locale.US avoids
                    // locale-specific casing such as Turkish dotless i.
                    BitMatrix matrix = writer.encode(numberToGen.toUpperCase(Locale.US), type, width, height);
                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                } catch (WriterException | IllegalArgumentException e) {
                    // IllegalArgumentException is caught along with WriterException, since ZXing
                    // writers throw it for content a format rejects, such as letters in an EAN
                    // code. Either way bmp stays null.
                    e.printStackTrace();
                }

                // isVisible is checked on the worker thread before posting. A hidden fragment
                // drops the bitmap and keeps the loading bar shown.
                if (bmp != null && isVisible()) {
                    final Bitmap finalBmp = bmp;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgToApply.setImageBitmap(finalBmp);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }
}
