/*
 * Builds the rows of a contact list, picking one of three row layouts from each item's type
 * ordinal and reusing rows through a holder stored in the view tag. getView inflates a layout only
 * when the list has no recycled view to offer, attaches the holder once through initViewHolder,
 * and then calls bindView on every pass. bindView fills the row from the item at that position.
 * Button, email and phone rows get a brand color and a font icon chosen by substring match on the
 * info text. Logo rows show the info plus an optional action button, and every other type shows
 * info and title.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.util.ButtonStyler;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import java.util.List;

public class ContactInfoAdapter extends ArrayAdapter<ContactInfo> {

    /**
     * Kept from the constructor and used by bindView for color lookups, while getView reads
     * getContext() into a local that shadows it.
     */
    private Context context;

    public ContactInfoAdapter(Context context, List<ContactInfo> contactInfoList) {
        super(context, 0, contactInfoList);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Context context = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // getViewTypeCount reports one type per enum constant, so the list only hands back a
            // convertView inflated for the same type, and the layout chosen here always matches
            // the branch bindView takes.
            int type = getItemViewType(position);
            int layoutId;
            if (type == ContactInfoType.ContactButton.ordinal() ||
                    type == ContactInfoType.ContactEmail.ordinal() ||
                    type == ContactInfoType.ContactPhone.ordinal()) {
                layoutId = R.layout.contact_extra_row;
            } else if (type == ContactInfoType.ContactLogo.ordinal()) {
                layoutId = R.layout.contact_logo_row;
            }
            else {
                layoutId = R.layout.contact_row;
            }
            convertView = inflater.inflate(layoutId, parent, false);

            // Runs only for freshly inflated rows. Ids missing from a layout leave their holder
            // field null, as findViewById returns null, so each layout gets a holder with only
            // some fields set.
            initViewHolder(convertView);
        }
        // Binding runs on every call, so a recycled row is fully refilled from the item now at
        // this position.
        bindView(position, convertView);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ContactInfo.ContactInfoType.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        final ContactInfo contactInfo = getItem(position);
        // A null item reports -1, the adapter view's ignore type, so its row is never recycled.
        // getView then inflates contact_row for it, and bindView leaves that row unfilled.
        return contactInfo == null ? -1 : contactInfo.getType().ordinal();
    }

    private void initViewHolder(View convertView) {
        ContactViewHolder viewHolder = new ContactViewHolder();

        viewHolder.actionButton = (IconButton) convertView.findViewById(R.id.button);
        viewHolder.infoText = (TextView) convertView.findViewById(R.id.contact_info);
        viewHolder.titleText = (TextView) convertView.findViewById(R.id.contact_title);
        convertView.setTag(viewHolder);
    }

    private void bindView(int position, View convertView) {

        final ContactInfo contactInfo = getItem(position);
        if (contactInfo != null) {
            int type = getItemViewType(position);
            ContactViewHolder viewHolder = (ContactViewHolder) convertView.getTag();
            if (type == ContactInfoType.ContactButton.ordinal() ||
                    type == ContactInfoType.ContactEmail.ordinal() ||
                    type == ContactInfoType.ContactPhone.ordinal()) {
                // A null key means no site matched, and the button shows only its title.
                String key = null;
                String info = contactInfo.getInfo();
                int colorId = R.color.contactAction;
                // Checks run in order and the first match wins. For example, info containing both
                // "youtube" and "facebook" gets the Facebook color and icon. The match is
                // case-sensitive, so "Facebook" matches nothing and falls back to the
                // contactAction color.
                if (info.contains("facebook")) {
                    colorId = R.color.facebook;
                    key = FontAwesomeIcons.fa_facebook_square.key();
                } else if (info.contains("pinterest")) {
                    colorId = R.color.pinterest;
                    key = FontAwesomeIcons.fa_pinterest_square.key();
                } else if (info.contains("twitter")) {
                    colorId = R.color.twitter;
                    key = FontAwesomeIcons.fa_twitter_square.key();
                } else if (info.contains("yelp")) {
                    colorId = R.color.yelp;
                    key = FontAwesomeIcons.fa_yelp.key();
                } else if (info.contains("foursquare")) {
                    colorId = R.color.forsquare;
                    key = FontAwesomeIcons.fa_foursquare.key();
                } else if (info.contains("plus.google")) {
                    colorId = R.color.googlePlus;
                    key = FontAwesomeIcons.fa_google_plus_square.key();
                } else if (info.contains("tumblr")) {
                    colorId = R.color.tumblr;
                    key = FontAwesomeIcons.fa_tumblr_square.key();
                } else if (info.contains("vimeo")) {
                    colorId = R.color.vimeo;
                    key = FontAwesomeIcons.fa_vimeo_square.key();
                } else if (info.contains("youtube")) {
                    colorId = R.color.youtube;
                    key = FontAwesomeIcons.fa_youtube_square.key();
                } else if (info.contains("instagram")) {
                    colorId = R.color.instagram;
                    key = FontAwesomeIcons.fa_instagram.key();
                } else if (info.contains("linkedin")) {
                    colorId = R.color.linkedin;
                    key = FontAwesomeIcons.fa_linkedin_square.key();
                } else if (info.contains("weibo")) {
                    colorId = R.color.weibo;
                    key = FontAwesomeIcons.fa_weibo.key();
                } else if (info.contains("vine")) {
                    colorId = R.color.vine;
                    key = FontAwesomeIcons.fa_vine.key();
                }
                if (key != null) {
                    // The braces form the icon markup that IconButton renders as a glyph, giving a
                    // label such as "{<icon key>} Follow us" with the icon before the title.
                    viewHolder.actionButton.setText(String.format("{%1$s} %2$s", key, contactInfo.getTitle()));
                } else {
                    viewHolder.actionButton.setText(contactInfo.getTitle());
                }
                // colorId is still contactAction here unless one of the site checks above replaced
                // it.
                ButtonStyler.styleButton(viewHolder.actionButton, ContextCompat.getColor(context, colorId));
                if (contactInfo.getActionListener() != null) {
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is looked up again at click time from the captured
                            // final item, not cached when the row was bound.
                            contactInfo.getActionListener().onContactItemActionClick(v, contactInfo);
                        }
                    });
                }

            } else if (type == ContactInfoType.ContactLogo.ordinal()) {
                viewHolder.infoText.setText(contactInfo.getInfo());
                if (contactInfo.getActionListener() != null) {
                    // The logo row's button is shown only when the item carries a listener, and it
                    // is hidden with GONE otherwise so it takes no space.
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contactInfo.getActionListener().onContactItemActionClick(v, contactInfo);
                        }
                    });
                } else {
                    viewHolder.actionButton.setVisibility(View.GONE);
                }
            } else {
                viewHolder.infoText.setText(contactInfo.getInfo());
                // Guarded because a layout without a contact_title view leaves titleText null in
                // the holder.
                if (viewHolder.titleText != null) {
                    viewHolder.titleText.setText(contactInfo.getTitle());
                }
            }
        }
    }

    /**
     * Holds the looked-up child views in the row's tag so that binding avoids repeated
     * findViewById calls. A field stays null when the row's layout lacks that id.
     */
    private class ContactViewHolder {
        IconButton actionButton;
        TextView infoText;
        TextView titleText;
    }
}
