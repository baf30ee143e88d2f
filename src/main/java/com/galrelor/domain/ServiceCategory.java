/*
 * Carries a store category and lets Android pass it between components as a Parcelable:
 * writeToParcel writes id, name and the type's ordinal, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;

/**
 * A category of the studio's store; its id and type select the category's catalog feed.
 */
public class ServiceCategory implements Parcelable {

    private int id;
    private String name;
    private CServiceCategoryType type;

    public ServiceCategory(int id, String name, CServiceCategoryType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    protected ServiceCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        int typeOrdinal = in.readInt();
        // A -1 written for a null type reads back as null; any other value indexes values(), so
        // reordering CServiceCategoryType changes which type an older parcel restores.
        type = typeOrdinal >= 0 ? CServiceCategoryType.values()[typeOrdinal] : null;
    }

    public static final Creator<ServiceCategory> CREATOR = new Creator<ServiceCategory>() {
        @Override
        public ServiceCategory createFromParcel(Parcel in) {
            return new ServiceCategory(in);
        }

        @Override
        public ServiceCategory[] newArray(int size) {
            return new ServiceCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // -1 marks a missing type, since ordinals start at 0.
        dest.writeInt(type != null ? type.ordinal() : -1);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CServiceCategoryType getType() {
        return type;
    }
}
