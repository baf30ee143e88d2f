package com.weldaza.fma.model.views;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.List;

/**
 * One row of the navigation drawer. Header items may hold a submenu, shown as their children.
 */
public class MenuDrawerItem {

    /**
     * Icon colour meaning "none set": the icon follows the text colours.
     */
    public static final int NO_COLOR = 0;

    /**
     * The row kinds; each has its own row layout.
     */
    public enum MenuDrawerItemType {
        /**
         * Subclasses set their own kind; MenuDrawerItemClient uses user.
         */
        logo, header, section, user, primary
    }

    /**
     * A plain item unless set otherwise.
     */
    private MenuDrawerItemType type = MenuDrawerItemType.primary;
    /**
     * The string resource id of the entry's title, which identifies the entry on a tap.
     */
    private int menuID;
    private String title;
    private String menuItemDescription;
    private int iconResource;
    private FontAwesomeIcons awesomeIcon;
    /**
     * Since 0 is also fully transparent black, a transparent icon colour cannot be chosen.
     */
    private int iconColor = NO_COLOR;
    /**
     * Null for items without children.
     */
    private List<MenuDrawerItem> submenu;
    private boolean canCollapse;

    /**
     * Subclasses may override this; MenuDrawerItemMBOTab derives its kind from its tab and ignores
     * setType.
     */
    public MenuDrawerItemType getType() {
        return type;
    }

    public void setType(MenuDrawerItemType type) {
        this.type = type;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    /**
     * MenuDrawerItemMBOTab returns its tab's name here when a tab is set.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMenuItemDescription() {
        return menuItemDescription;
    }

    public void setMenuItemDescription(String menuItemDescription) {
        this.menuItemDescription = menuItemDescription;
    }

    /**
     * @return a drawable resource id, or 0 for none
     */
    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public FontAwesomeIcons getAwesomeIcon() {
        return awesomeIcon;
    }

    public void setAwesomeIcon(FontAwesomeIcons awesomeIcon) {
        this.awesomeIcon = awesomeIcon;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public List<MenuDrawerItem> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<MenuDrawerItem> submenu) {
        this.submenu = submenu;
    }

    public boolean canCollapse() {
        return canCollapse;
    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }
}
