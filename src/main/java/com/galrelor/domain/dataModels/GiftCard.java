/*
 * Maps a member's gift card to the ORMLite "giftcards" table; id is generated on insert, siteId
 * and userId are plain columns.
 */
package com.galrelor.domain.dataModels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A gift card the member holds at a site, cached on disk per user and site.
 */
@DatabaseTable(tableName = "giftcards")
public class GiftCard {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int siteId;

    @DatabaseField
    private int userId;

    public int getSiteID() {
        return siteId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftCard)) {
            return false;
        }
        GiftCard other = (GiftCard) o;
        return id == other.id && siteId == other.siteId && userId == other.userId;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals: id 1, siteId 2, userId 3 give 31 * (31 + 2) +
        // 3 = 1026.
        return 31 * (31 * id + siteId) + userId;
    }
}
