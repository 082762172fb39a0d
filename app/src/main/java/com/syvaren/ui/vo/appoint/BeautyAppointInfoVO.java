/*
 * One appointment as read from JSON and passed between screens as a Parcelable. a_time is parsed
 * into a month-day label, and usetime, a begin value and an end value joined by a hyphen, gives
 * start, end and length as numbers. The Parcel write and read use the same field order, and
 * confirm_userId is not written, so it is null after a round trip.
 */
package com.syvaren.ui.vo.appoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syvaren.apputil.DateUtil;

public class BeautyAppointInfoVO implements Parcelable {

    public static final Creator<BeautyAppointInfoVO> CREATOR = new Creator<BeautyAppointInfoVO>() {
        @Override
        public BeautyAppointInfoVO createFromParcel(Parcel source) {
            return new BeautyAppointInfoVO(source);
        }

        @Override
        public BeautyAppointInfoVO[] newArray(int size) {
            return new BeautyAppointInfoVO[size];
        }
    };

    public String aid;


    /**
     * 预约时间 2017-04-05 15:20:00
     */
    public String a_time;

    /**
     * 2:21-23
     */
    public String usetime;

    public String confirm_userId;

    /**
     * 客户id
     */
    public String custid;

    /**
     * 客户名字
     */
    public String custname;

    /**
     * 电话
     */
    public String custtel;

    /**
     * 项目Id, 逗号分隔
     */
    public String item;

    /**
     * 项目名字, 逗号分隔
     */
    public String item_name;

    public int source;

    /**
     * 美容师
     */
    public String beautyid;

    /**
     * Gson reads this field from the beautname key.
     */
    @SerializedName("beautname")
    public String beautyname;

    /**
     * 预约情况描述
     */
    public String message;

    public int status;

    /**
     * 用来区分管理层，是否同一个美容师，同一时间多次预约
     * 0 为正常，1为超出的预约
     */
    public int flag;

    /**
     * Parses a_time as yyyy-MM-dd HH:mm:ss and formats it as month and day with the 月 and 日
     * markers, so 2017-04-05 15:20:00 gives 4月5日; any parse failure is caught and an empty string
     * is returned.
     */
    public String getShortDate() {
        //2015-12-02 11:32:21
        String s = "";
        try {
            s = DateUtil.formatDate(DateUtil.toUtilDate(a_time, "yyyy-MM-dd HH:mm:ss"), "M月d日");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取服务时长
     */
    public double getTimeLength() {
        // For example, usetime 21-23 gives 23 minus 21, which is 2; an empty usetime, a missing
        // hyphen or a non-numeric part leaves 0, because the exception is swallowed.
        double l = 0;
        if (!TextUtils.isEmpty(usetime)) {
            try {
                String[] timeArray = usetime.split("-");
                l = Double.parseDouble(timeArray[1]) - Double.parseDouble(timeArray[0]);
            } catch (Exception e) {

            }
        }

        return l;
    }

    public double getBeginTime() {
        double h = 0;
        if (!TextUtils.isEmpty(usetime)) {
            // Unlike getTimeLength, this does not catch parse errors, so a non-numeric first part
            // throws NumberFormatException; 21-23 gives 21.
            String[] timeArray = usetime.split("-");
            if (timeArray.length > 0) {
                h = Double.parseDouble(timeArray[0]);
            }
        }

        return h;
    }

    public double getEndTime() {
        double h = 0;
        if (!TextUtils.isEmpty(usetime)) {
            String[] timeArray = usetime.split("-");
            // A second part after the hyphen is needed, or the result is 0; 21-23 gives 23.
            if (timeArray.length > 1) {
                h = Double.parseDouble(timeArray[1]);
            }
        }

        return h;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below, because values are read back by
        // position.
        dest.writeString(this.aid);
        dest.writeString(this.a_time);
        dest.writeString(this.custid);
        dest.writeString(this.custname);
        dest.writeString(this.custtel);
        dest.writeString(this.item);
        dest.writeString(this.item_name);
        dest.writeString(this.usetime);
        dest.writeInt(this.source);
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeString(this.beautyid);
        dest.writeString(this.beautyname);
        dest.writeInt(this.flag);
    }

    public BeautyAppointInfoVO() {
    }

    /**
     * Reads the fields in exactly the order that writeToParcel wrote them.
     */
    protected BeautyAppointInfoVO(Parcel in) {
        this.aid = in.readString();
        this.a_time = in.readString();
        this.custid = in.readString();
        this.custname = in.readString();
        this.custtel = in.readString();
        this.item = in.readString();
        this.item_name = in.readString();
        this.usetime = in.readString();
        this.source = in.readInt();
        this.status = in.readInt();
        this.message = in.readString();
        this.beautyid = in.readString();
        this.beautyname = in.readString();
        this.flag = in.readInt();
    }
}
