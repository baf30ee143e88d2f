/*
 * Drives an expandable navigation drawer in which each top-level MenuDrawerItem is a group and its
 * submenu list supplies the children. createGroupView inflates group rows by type (a header or
 * section row, a user card, or a logo), and getGroupView binds them. Child rows always use
 * menu_row and share bindMenuItemView with header and section groups. The user card fills in name,
 * mail and the membership-card button, and it resolves the profile photo through a URL cached on
 * the session user, asking the user API when none has been stored yet. addItems and clearItems
 * change the list in place and notify the list view.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItem.MenuDrawerItemType;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.LabelStateDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class MenuDrawerAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list is stored as given, so addItems and clearItems change that same list.
     */
    private ArrayList<MenuDrawerItem> menuItems;
    private Context context;

    public MenuDrawerAdapter(Context context, ArrayList<MenuDrawerItem> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
    }

    public void addItems(Collection<MenuDrawerItem> menuItems) {
        this.menuItems.addAll(menuItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        menuItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return menuItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An item with a null submenu reports zero children.
        return menuItems.get(groupPosition).getSubmenu() == null ? 0 : menuItems.get(groupPosition).getSubmenu().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menuItems.get(groupPosition).getSubmenu() == null ? null : menuItems.get(groupPosition).getSubmenu().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return menuItems.get(groupPosition).getMenuID();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getMenuID();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getMenuID and are not promised to stay tied to the same row across data
        // changes.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // One child type per enum constant keeps every type ordinal in range. It also lets the
        // list recycle rows only among rows of the same type.
        return MenuDrawerItemType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getType().ordinal();
    }

    @Override
    public int getGroupTypeCount() {
        // Group rows use the same per-enum typing, so a recycled convertView always has the layout
        // that createGroupView built for this group's type.
        return MenuDrawerItemType.values().length;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return ((MenuDrawerItem) getGroup(groupPosition)).getType().ordinal();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createGroupView(groupPosition, isExpanded, parent);
        }
        MenuDrawerItem item = menuItems.get(groupPosition);
        // The group type is an enum ordinal, so indexing values() with it recovers the item's enum
        // type.
        switch (MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
            case section:
            case header:
                bindMenuItemView(item, false, isExpanded,
                        convertView, parent);
                break;
            case user:
                bindClientView((MenuDrawerItemClient) item, convertView, parent);
                break;
            case logo:
                // Logo rows have no data to bind; the inflated layout is shown as it is.
                break;
        }
        return convertView;
    }

    /**
     * Header and section items use the header label color, and all other types keep the primary
     * menu text color.
     */
    private int getTextColor(Context context, MenuDrawerItem item) {
        int menuTextColor = ContextCompat.getColor(context, R.color.menuPrimaryText);
        switch (item.getType()) {
            case section:
            case header:
                menuTextColor = ContextCompat.getColor(context, R.color.menuHeaderLabel);
                break;
            default:
                break;
        }

        return menuTextColor;
    }

    private View createGroupView(int groupPosition, boolean isExpanded, ViewGroup parent) {
        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        switch (MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
            case header:
            case section:
                MenuItemViewHolder holder = new MenuItemViewHolder();

                rowView = inflater.inflate(R.layout.menu_row, parent,
                        false);
                holder.rightIcon = (IconTextView) rowView.findViewById(R.id.rightIcon);
                holder.menuNameText = (TextView) rowView.findViewById(R.id.menuName);
                holder.leftIcon = (IconTextView) rowView.findViewById(R.id.leftIcon);
                rowView.setTag(holder);
                break;
            case user:
                ClientViewHolder clientHolder = new ClientViewHolder();
                rowView = inflater.inflate(R.layout.menu_client, parent,
                        false);
                clientHolder.profileImage = (CircleImageView) rowView.findViewById(R.id.profile_pic);
                clientHolder.clientNameText = (TextView) rowView.findViewById(R.id.client_name);
                clientHolder.clientMailText = (TextView) rowView.findViewById(R.id.client_mail);
                clientHolder.memberCardButton = (Button) rowView.findViewById(R.id.member_card_button);
                rowView.setTag(clientHolder);
                break;
            case logo:
                rowView = inflater.inflate(R.layout.menu_item_logo, parent,
                        false);
                break;
            default:
                // A type not handled above produces no view.
                rowView = null;
        }

        return rowView;
    }

    private void bindClientView(MenuDrawerItemClient item, View convertView, ViewGroup parent) {
        ClientViewHolder clientHolder = (ClientViewHolder) convertView.getTag();
        User client = item.getMboClient();
        clientHolder.clientNameText.setText(client.getFirstname() + " " + client.getLastname());
        clientHolder.clientMailText.setText(client.getUsername());
        clientHolder.profileImage.setFillColorResource(R.color.menuPrimaryText);
        clientHolder.profileImage.setBorderColorResource(R.color.menuPrimaryText);
        clientHolder.profileImage.setDefaultImageResId(R.drawable.staff_profile);
        // The photo view is hidden with GONE when the item asks to hide the user photo, so it
        // takes no space.
        clientHolder.profileImage.setVisibility(item.hideUserPhoto() ? View.GONE : View.VISIBLE);
        // Clears any image URL left on a recycled row before the real one is resolved below.
        loadProfileImage(null, clientHolder);
        if (!item.hideUserPhoto()) {
            // The cached URL has three meanings. A non-empty value is loaded at once, and null
            // means it has not been fetched yet, so a request is made. An empty string marks an
            // earlier failed fetch, which falls through to the subscriber photo without asking
            // again.
            String imageURL = SessionManager.getUser().profileImageUrl;
            if (!StringUtils.isEmpty(imageURL)) {
                loadProfileImage(imageURL, clientHolder);
            } else if (imageURL == null) {
                // Not fetched yet: request it, falling back to the subscriber photo on error
                ApiManager.getInstance().getUserApi().getProfileImage(new Response.Listener<ProfileImageResponse>() {
                    @Override
                    public void onResponse(ProfileImageResponse response) {
                        handleProfileImage(response);
                    }

                    public void handleProfileImage(ProfileImageResponse response) {
                        String imageURL = response.getUrl();
                        SessionManager.getUser().profileImageUrl = imageURL;
                        // Writing the user back to the session stores the fetched URL, so later
                        // binds take the non-empty branch instead of requesting again.
                        SessionManager.setUser(SessionManager.getUser());
                        loadProfileImage(imageURL, clientHolder);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The empty string records the failure, so later binds skip the request
                        // and use the subscriber photo branch.
                        SessionManager.getUser().profileImageUrl = "";
                        if (item.getSubscriberClient() != null) {
                            String photoURL = item.getSubscriberClient().getPhotoURL();
                            if (!StringUtils.isEmpty(photoURL)) {
                                loadProfileImage(photoURL, clientHolder);
                            }
                        }
                    }
                });
            } else if (item.getSubscriberClient() != null) {
                loadProfileImage(item.getSubscriberClient().getPhotoURL(), clientHolder);
            }
        }

        clientHolder.memberCardButton.setVisibility(item.hideMembershipCard() ? View.GONE : View.VISIBLE);
        // The click listener comes from the item each time the row is bound.
        clientHolder.memberCardButton.setOnClickListener(item.getMembershipCardOnClickListener());
    }

    private void loadProfileImage(String imageURL, ClientViewHolder clientViewHolder) {
        clientViewHolder.profileImage.setImageUrl(imageURL, ApiManager.getInstance().getImageLoader());
    }

    private ColorStateList getTextColorStateList(Context context, MenuDrawerItem item) {
        ColorStateList textColorStateList = ContextCompat.getColorStateList(context, R.color.menu_row_text);
        switch (item.getType()) {
            case section:
            case header:
                textColorStateList = ContextCompat.getColorStateList(context, R.color.menu_header_row_text);
                break;
            default:
                break;
        }

        return textColorStateList;
    }

    private Drawable getBackground(Context context, MenuDrawerItem item) {
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.menu_row_bg);
        switch (item.getType()) {
            case section:
            case header:
                backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.menu_row_header_bg);
                break;
            default:
                break;
        }

        return backgroundDrawable;
    }

    private ColorStateList getIconColorStateList(Context context, MenuDrawerItem item) {
        ColorStateList iconColorStateList;
        // When the item has its own icon color, the icon turns menuSelectedText while pressed and
        // shows the item color when enabled. Otherwise it uses the same color state list as the
        // title text.
        if (item.getIconColor() != MenuDrawerItem.NO_COLOR) {
            int[][] colorStates = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = {ContextCompat.getColor(context, R.color.menuSelectedText), item.getIconColor()};
            iconColorStateList = new ColorStateList(colorStates, colors);
        } else {
            iconColorStateList = getTextColorStateList(context, item);
        }

        return iconColorStateList;
    }

    private void bindMenuItemView(MenuDrawerItem item, boolean isLastChild, boolean isExpanded,
                                  View convertView, ViewGroup parent) {
        final Resources resources = context.getResources();
        MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) convertView.getTag();

        FontAwesomeIcons icon = item.getAwesomeIcon();
        // A drawable icon takes precedence over a font icon
        if (item.getIconResource() > 0) {
            int iconColor = getTextColor(context, item);
            Drawable[] drawables = new Drawable[1];
            drawables[0] = resources.getDrawable(item.getIconResource());
            LabelStateDrawable leftDrawable = new LabelStateDrawable(drawables);
            if (item.getIconColor() != MenuDrawerItem.NO_COLOR) {
                iconColor = item.getIconColor();
                // mutate() comes before the per-item color so that the recolor does not spread
                // through any drawable state shared with other users of the same resource.
                leftDrawable.mutate();
            }
            leftDrawable.setColor(iconColor);
            leftDrawable.setSelectedColor(resources.getColor(R.color.menuSelectedText));
            // The unavailable color always follows the item type's text color, even when the item
            // sets its own icon color.
            leftDrawable.setUnavailableColor(getTextColor(context, item));

            // Empty text leaves only the drawable visible. The font-icon branch clears the
            // background in turn, so a recycled row never keeps both kinds of icon.
            menuItemViewHolder.leftIcon.setText("");
            menuItemViewHolder.leftIcon.setBackgroundDrawable(leftDrawable);
            menuItemViewHolder.leftIcon.setVisibility(View.VISIBLE);
        } else if (icon != null) {
            menuItemViewHolder.leftIcon.setVisibility(View.VISIBLE);
            menuItemViewHolder.leftIcon.setBackgroundDrawable(null);
            ColorStateList menuTextColor = getIconColorStateList(context, item);
            menuItemViewHolder.leftIcon.setTextColor(menuTextColor);
            menuItemViewHolder.leftIcon.setText("{" + icon.key() + "}");
        } else {
            menuItemViewHolder.leftIcon.setVisibility(View.GONE);
        }

        Drawable backgroundDrawable = getBackground(context, item);
        convertView.setBackgroundDrawable(backgroundDrawable);

        menuItemViewHolder.menuNameText.setText(item.getTitle());
        ColorStateList menuTextColor = getTextColorStateList(context, item);
        menuItemViewHolder.menuNameText.setTextColor(menuTextColor);

        // Sets the accessibility description from the item, replacing whatever a recycled row
        // carried before.
        convertView.setContentDescription(item.getMenuItemDescription());

        // Right icon: expand/collapse arrow on headers, direction-aware chevron otherwise
        switch (item.getType()) {
            case header:
                // The arrow is shown only on collapsible headers, and it points up while expanded
                // and down while collapsed.
                menuItemViewHolder.rightIcon.setVisibility(item.canCollapse() ? View.VISIBLE : View.GONE);
                menuTextColor = getTextColorStateList(context, item);
                menuItemViewHolder.rightIcon.setTextColor(menuTextColor);
                icon = isExpanded ?
                        FontAwesomeIcons.fa_arrow_up :
                        FontAwesomeIcons.fa_arrow_down;

                menuItemViewHolder.rightIcon.setText("{" + icon.key() + "}");
                break;
            default:
                // In right-to-left locales the chevron points left, so it faces the end of the
                // reading direction.
                boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
                menuTextColor = getTextColorStateList(context, item);
                menuItemViewHolder.rightIcon.setTextColor(menuTextColor);
                icon = isRTL ? FontAwesomeIcons.fa_chevron_left :
                        FontAwesomeIcons.fa_chevron_right;
                menuItemViewHolder.rightIcon.setText("{" + icon.key() + "}");
                break;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            MenuItemViewHolder holder = new MenuItemViewHolder();
            final LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.menu_row, parent,
                    false);
            holder.rightIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
            holder.menuNameText = (TextView) convertView.findViewById(R.id.menuName);
            holder.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);
            convertView.setTag(holder);
        }
        MenuDrawerItem item = (MenuDrawerItem) getChild(groupPosition, childPosition);
        // Child rows are always bound as not expanded, so a child with the header type shows the
        // down arrow.
        bindMenuItemView(item, isLastChild, false, convertView, parent);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, whatever its type.
        return true;
    }

    private class ClientViewHolder {
        CircleImageView profileImage;

        TextView clientNameText;
        TextView clientMailText;

        Button memberCardButton;
    }

    private class MenuItemViewHolder {
        IconTextView rightIcon;
        TextView menuNameText;
        IconTextView leftIcon;
    }
}
