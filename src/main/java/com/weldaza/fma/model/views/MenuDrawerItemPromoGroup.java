package com.weldaza.fma.model.views;

import com.weldaza.fma.model.PromosGroup;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * A top-level drawer entry for one group of promotions, with the group's name and icon.
 */
public class MenuDrawerItemPromoGroup extends MenuDrawerItem {

    private PromosGroup promosGroup;

    public MenuDrawerItemPromoGroup() {
        // Every promo group entry starts as a section row; callers do not need to set the type.
        setType(MenuDrawerItemType.section);
    }

    public PromosGroup getPromosGroup() {
        return promosGroup;
    }

    public void setPromosGroup(PromosGroup promosGroup) {
        this.promosGroup = promosGroup;
    }

    @Override
    public String getTitle() {
        // Without a group, the title falls back to whatever the base item holds.
        return promosGroup != null ? promosGroup.getName() : super.getTitle();
    }

    /**
     * The group names its icon by the font character; a character the icon font lacks gives none.
     */
    @Override
    public FontAwesomeIcons getAwesomeIcon() {
        if (promosGroup != null) {
            // Scans every icon on each call, and the first whose character matches wins.
            for (FontAwesomeIcons icon : FontAwesomeIcons.values()) {
                if (icon.character() == promosGroup.getFontAwesomeIcon()) {
                    return icon;
                }
            }
        }
        return super.getAwesomeIcon();
    }
}
