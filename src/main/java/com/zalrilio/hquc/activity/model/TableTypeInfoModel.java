/*
 * Table type that can travel in a Parcel: writeToParcel and CREATOR write and read the same three
 * fields in the same order. initHistoryTable builds an extra entry that is not read from any
 * response.
 */
package com.zalrilio.hquc.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 桌型，MainActivity 通过 Intent 传给 SearchActivity */
public class TableTypeInfoModel implements Parcelable {

    public String c_ncode;
    public String c_ntype;
    public int pdnum;

    /** 历史标签：列出过号和取消的号 */
    public static TableTypeInfoModel initHistoryTable() {
        TableTypeInfoModel model = new TableTypeInfoModel();
        model.c_ncode = "LS";
        model.c_ntype = "历史";
        model.pdnum = 0;
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel exactly (string, string, int), or fields are read
        // into the wrong slots.
        dest.writeString(c_ncode);
        dest.writeString(c_ntype);
        dest.writeInt(pdnum);
    }

    public static final Creator<TableTypeInfoModel> CREATOR = new Creator<TableTypeInfoModel>() {
        @Override
        public TableTypeInfoModel createFromParcel(Parcel source) {
            TableTypeInfoModel model = new TableTypeInfoModel();
            model.c_ncode = source.readString();
            model.c_ntype = source.readString();
            model.pdnum = source.readInt();
            return model;
        }

        @Override
        public TableTypeInfoModel[] newArray(int size) {
            return new TableTypeInfoModel[size];
        }
    };
}
