/*
 * Holds one item's name, id and total count as strings, and makes it Parcelable so it can be
 * passed inside an Android Parcel, such as an Intent extra.
 */
package com.syvaren.ui.vo.appoint.item;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfoVO implements Parcelable {
    public String itemname;//项目名字
    public String itemid;//项目id
    public String totaltimes;//总共课程次数

    public ItemInfoVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemname);
        dest.writeString(this.itemid);
        dest.writeString(this.totaltimes);
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other moves values into the wrong fields.
     */
    protected ItemInfoVO(Parcel in) {
        this.itemname = in.readString();
        this.itemid = in.readString();
        this.totaltimes = in.readString();
    }

    public static final Creator<ItemInfoVO> CREATOR = new Creator<ItemInfoVO>() {
        @Override
        public ItemInfoVO createFromParcel(Parcel source) {
            return new ItemInfoVO(source);
        }

        @Override
        public ItemInfoVO[] newArray(int size) {
            return new ItemInfoVO[size];
        }
    };
}
