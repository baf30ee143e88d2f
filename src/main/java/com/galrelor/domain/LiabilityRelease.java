/*
 * Holds a site's waiver text and a flag for whether it must be signed in the app, and passes both
 * through a Parcel.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The site's liability waiver text and whether members must sign it in the app.
 */
public class LiabilityRelease implements Parcelable {

    private String text;
    private boolean requireInConsumerMode;

    protected LiabilityRelease(Parcel in) {
        // Reads fields in the order writeToParcel writes them: the text first, then the flag byte.
        text = in.readString();
        // writeToParcel writes 1 or 0, and any nonzero byte reads back as true.
        requireInConsumerMode = in.readByte() != 0;
    }

    public static final Creator<LiabilityRelease> CREATOR = new Creator<LiabilityRelease>() {
        @Override
        public LiabilityRelease createFromParcel(Parcel in) {
            return new LiabilityRelease(in);
        }

        @Override
        public LiabilityRelease[] newArray(int size) {
            return new LiabilityRelease[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeByte((byte) (requireInConsumerMode ? 1 : 0));
    }

    public String getText() {
        return text;
    }

    public boolean isRequireInConsumerMode() {
        return requireInConsumerMode;
    }
}
