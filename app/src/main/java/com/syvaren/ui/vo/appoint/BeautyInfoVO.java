/*
 * A beautician's schedule for one store: working hours as numbers, reserved times, the
 * appointments and their totals, passed between screens as a Parcelable. Nested appointment lists
 * are parcelled through BeautyAppointInfoVO.CREATOR. appAttime is not written to the parcel, so it
 * is null after a round trip.
 */
package com.syvaren.ui.vo.appoint;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BeautyInfoVO implements Parcelable {

    public static final Creator<BeautyInfoVO> CREATOR = new Creator<BeautyInfoVO>() {
        @Override
        public BeautyInfoVO createFromParcel(Parcel source) {
            return new BeautyInfoVO(source);
        }

        @Override
        public BeautyInfoVO[] newArray(int size) {
            return new BeautyInfoVO[size];
        }
    };

    public String orgid;

    public String storeid;

    public String beautid;

    public String beautname;

    /**
     * 上班时间
     */
    public double start_time;

    /**
     * 下班时间
     */
    public double end_time;

    /**
     * 预留时间
     */
    public List<Double> app_times;

    /**
     * 预约时段
     */
    public String appAttime;

    /**
     * 预约人数
     */
    public int totalPerson;

    public double totalHour;

    public List<BeautyAppointInfoVO> app_list;

    /**
     * 服务人数， 按time分组
     */
    public List<BeautyAppointInfoVO> newFormtAppList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orgid);
        dest.writeString(this.storeid);
        dest.writeString(this.beautid);
        dest.writeString(this.beautname);
        dest.writeDouble(this.start_time);
        dest.writeDouble(this.end_time);
        // writeList stores each Double with a type tag, and the constructor reads them back into a
        // new ArrayList.
        dest.writeList(this.app_times);
        // writeTypedList accepts a null list, and the matching createTypedArrayList then returns
        // null.
        dest.writeTypedList(this.app_list);
        // totalHour is written before totalPerson, and the constructor reads them in the same
        // order.
        dest.writeDouble(this.totalHour);
        dest.writeInt(this.totalPerson);
        dest.writeTypedList(this.newFormtAppList);
    }

    public BeautyInfoVO() {
    }

    protected BeautyInfoVO(Parcel in) {
        this.orgid = in.readString();
        this.storeid = in.readString();
        this.beautid = in.readString();
        this.beautname = in.readString();
        this.start_time = in.readDouble();
        this.end_time = in.readDouble();
        // The list is created before readList runs, because readList adds into an existing list.
        this.app_times = new ArrayList<Double>();
        in.readList(this.app_times, List.class.getClassLoader());
        this.app_list = in.createTypedArrayList(BeautyAppointInfoVO.CREATOR);
        this.totalHour = in.readDouble();
        this.totalPerson = in.readInt();
        this.newFormtAppList = in.createTypedArrayList(BeautyAppointInfoVO.CREATOR);
    }
}
