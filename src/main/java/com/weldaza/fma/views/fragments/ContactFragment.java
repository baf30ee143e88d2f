/*
 * Builds the studio's contact screen from the session's Contact. buildRows turns each filled field
 * into a ContactInfo row, and rows that can be acted on carry this fragment as their listener. A
 * tap comes back to onContactItemActionClick, which opens a map at the studio's coordinates, the
 * dialer, a mail app or the in-app browser, depending on the row type. The rows are rebuilt on
 * every resume, so a changed contact shows on return; with no contact the list is left as it was.
 */
package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ContactInfoAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The studio's contact screen: name with directions, address, opening hours, notes, phone, e-mail
 * and web links, all from the contact of the gym info.
 */
public class ContactFragment extends BaseFragment implements ContactInfo.ContactItemActionListener {

    /**
     * Found in onCreateView and filled in onResume.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        listView = (ListView) view.findViewById(R.id.contact_list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Contact contact = getApplicationInstance().getSession().getContact();
        if (contact != null) {
            listView.setAdapter(new ContactInfoAdapter(getActivity(), buildRows(contact)));
        }
    }

    /**
     * Rows for the fields the contact has; empty fields get no row.
     */
    private List<ContactInfo> buildRows(Contact contact) {
        List<ContactInfo> rows = new ArrayList<>();
        // A coordinate of exactly 0 or NaN counts as missing. Both coordinates must be present for
        // the name row to get a listener and so open directions.
        boolean hasLocation = contact.getLatitude() != 0 && !Double.isNaN(contact.getLatitude())
                && contact.getLongitude() != 0 && !Double.isNaN(contact.getLongitude());
        rows.add(new ContactInfo(ContactInfoType.ContactLogo, contact.getTitle(), contact.getTitle(),
                hasLocation ? this : null));

        // Whitespace-only lines count as empty, so an address with only a second line shows just
        // that line.
        String address = join(contact.getAddress(), contact.getAddress2());
        if (!address.isEmpty()) {
            rows.add(new ContactInfo(ContactInfoType.ContactAddress, getString(R.string.contact_address), address, null));
        }

        // Calendar numbers the weekdays from Sunday (1); the week is listed from Monday.
        String[] dayNames = DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays();
        String[] hours = {contact.getMonday(), contact.getTuesday(), contact.getWednesday(), contact.getThursday(),
                contact.getFriday(), contact.getSaturday(), contact.getSunday()};
        StringBuilder week = new StringBuilder();
        // getWeekdays is indexed 1 (Sunday) to 7 (Saturday), with an unused slot 0, and MONDAY is
        // 2. For example, i = 0 gives (2 + 0 - 1) % 7 + 1 = 2, which is Monday, and i = 6 gives 7
        // % 7 + 1 = 1, which is Sunday.
        for (int i = 0; i < hours.length; i++) {
            if (!isEmpty(hours[i])) {
                // Days with no hours are skipped, and the newline goes only between entries, so
                // the text has no leading or trailing blank line.
                week.append(week.length() > 0 ? "\n" : "")
                        .append(dayNames[(Calendar.MONDAY + i - 1) % 7 + 1]).append(": ").append(hours[i]);
            }
        }
        if (week.length() > 0) {
            rows.add(new ContactInfo(ContactInfoType.ContactHours, getString(R.string.contact_hours), week.toString(), null));
        }

        if (!isEmpty(contact.getComments())) {
            // The notes row has no title and no listener, so tapping it does nothing here.
            rows.add(new ContactInfo(ContactInfoType.ContactComments, null, contact.getComments(), null));
        }
        if (!isEmpty(contact.getPhone())) {
            // Phone and e-mail use the value as both title and info; the info is what the tap
            // handler dials or mails.
            rows.add(new ContactInfo(ContactInfoType.ContactPhone, contact.getPhone(), contact.getPhone(), this));
        }
        if (!isEmpty(contact.getEmail())) {
            rows.add(new ContactInfo(ContactInfoType.ContactEmail, contact.getEmail(), contact.getEmail(), this));
        }
        if (!isEmpty(contact.getWebsite())) {
            rows.add(new ContactInfo(ContactInfoType.ContactButton, getString(R.string.contact_website), contact.getWebsite(), this));
        }
        // Facebook and Twitter values serve as both label and link, and only filled ones get a
        // row.
        for (String social : new String[] {contact.getFacebook(), contact.getTwitter()}) {
            if (!isEmpty(social)) {
                rows.add(new ContactInfo(ContactInfoType.ContactButton, social, social, this));
            }
        }
        if (contact.getExtraLinks() != null) {
            for (ExtraLink link : contact.getExtraLinks()) {
                // A link with no URL is dropped even when it has a label.
                if (!isEmpty(link.getUrl())) {
                    rows.add(new ContactInfo(ContactInfoType.ContactButton, link.getLabel(), link.getUrl(), this));
                }
            }
        }
        return rows;
    }

    @Override
    public void onContactItemActionClick(View view, ContactInfo contactInfo) {
        // Read again from the session, because the map needs the coordinates and title, not only
        // the row's info.
        Contact contact = getApplicationInstance().getSession().getContact();
        switch (contactInfo.getType()) {
            case ContactLogo:
                // Locale.US keeps the decimal point a dot whatever the device locale. %f writes
                // six decimals, and the encoded title labels the pin at the same point as the
                // query.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:%1$f,%2$f?q=%1$f,%2$f(%3$s)",
                        contact.getLatitude(), contact.getLongitude(), Uri.encode(contact.getTitle())))));
                break;
            case ContactPhone:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contactInfo.getInfo(), null)));
                break;
            case ContactEmail:
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactInfo.getInfo(), null)));
                break;
            // Every ContactButton row (website, social and extra links) lands here and opens its
            // info as a URL in BrowserFragment.
            default:
                ((MainNavigationActivity) getActivity()).replaceContentFragment(
                        BrowserFragment.newInstance(contactInfo.getInfo()));
                break;
        }
    }

    private static boolean isEmpty(String text) {
        // Trims before checking, so text made only of spaces counts as empty.
        return text == null || text.trim().isEmpty();
    }

    private static String join(String line1, String line2) {
        // When both lines are filled they are joined with a newline; when one is filled, that line
        // is returned; when neither is, the result is "".
        return isEmpty(line2) ? (isEmpty(line1) ? "" : line1) : isEmpty(line1) ? line2 : line1 + "\n" + line2;
    }
}
