package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A bookable resource, such as a room or a piece of equipment.
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = 2690183785386549041L;

    /**
     * Boxed, so null means no id has been set.
     */
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
