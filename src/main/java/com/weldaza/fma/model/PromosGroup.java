package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A named group of promos, shown as one drawer entry with a Font Awesome icon.
 */
public class PromosGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String name;
    /**
     * One glyph character of the icon font, not an icon name or resource id.
     */
    private char fontAwesomeIcon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getFontAwesomeIcon() {
        return fontAwesomeIcon;
    }

    public void setFontAwesomeIcon(char fontAwesomeIcon) {
        this.fontAwesomeIcon = fontAwesomeIcon;
    }
}
