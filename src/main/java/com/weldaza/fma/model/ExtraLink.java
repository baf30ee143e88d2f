/*
 * Serializable label and URL pair kept in Contact's extraLinks list; it must stay Serializable for
 * a Contact to serialize.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An additional labelled link shown with the studio's contact details.
 */
public class ExtraLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String label;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
