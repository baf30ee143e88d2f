package com.galrelor.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A country of the identity service's region list; cached on disk, where dbId keeps the list's
 * order.
 */
@DatabaseTable(tableName = "countries")
public class WorldRegionCountry {

    /**
     * Assigned on insert, so sorting by dbId restores the list's order. The id field is the
     * service's own country id.
     */
    @DatabaseField(generatedId = true)
    private int dbId;

    @DatabaseField
    private int id;

    @DatabaseField
    private String code;

    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, as the sign-up screen's country list shows each entry.
     */
    @Override
    public String toString() {
        // Returns null when the name is unset.
        return name;
    }
}
