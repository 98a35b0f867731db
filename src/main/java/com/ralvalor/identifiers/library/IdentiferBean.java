/*
 * Carries one lookup answer across a binder. Its three fields never change after construction.
 * writeToParcel writes them in a fixed order, and CREATOR reads them back through the Parcel
 * constructor.
 */
package com.ralvalor.identifiers.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a lookup: a result code of Constant, a message and the identifier.
 */
public class IdentiferBean implements Parcelable {
    private final int code;
    private final String msg;
    private final String identifier;

    public IdentiferBean(int code, String msg, String identifier) {
        this.code = code;
        this.msg = msg;
        this.identifier = identifier;
    }

    protected IdentiferBean(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: the int first, then msg, then
        // identifier. Changing one side without the other scrambles the fields.
        this(in.readInt(), in.readString(), in.readString());
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(identifier);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    /**
     * Android's unmarshalling finds this field by its name, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<IdentiferBean> CREATOR = new Creator<IdentiferBean>() {
        @Override
        public IdentiferBean createFromParcel(Parcel in) {
            return new IdentiferBean(in);
        }

        @Override
        public IdentiferBean[] newArray(int size) {
            return new IdentiferBean[size];
        }
    };
}
