package com.syvaren.vo.price;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 价格信息
 */

public class PriceInfoVO implements Parcelable {
    public String name;//商品名或卡名
    public String goods;
    public String valid;
    public String number;
    public String price;//商品价格 或者现金卡面值
    public String curstocknum;
    public String prodname;
    public String times;//当零售卡时次数为0 卡时为剩余次数
    public String stockid;
    public String prodnum;
    public String productdate;
    public String expdate;
    public String imageUrl; // 品项图片
    public String classid;
    public String childclassid;
    public String classtype;
    public String cardid;
    public String type;       //标识 02零售商品   03零售卡   05储值卡（现金账户） 06消费卡（项目卡） 07固定次数消费卡  08非固定次数消费卡
    public String totaltimes; //总次数
    public String prodid;//商品id
    public String houseid;//仓库id
    public String itemid;//品项id
    public String detailid;//品项id
    public String housename;
    public String mode;     //01扣次 02扣金额
    public String cardamount;//卡面额
    public String unitname; //单位
    public String timestype;
    public String unitprice;
    public boolean ischecked = false;  //是否选中
    public int istype;

    // 内部vo特有
    public boolean isIned;    // 是否已添加到购物车

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This writes nothing, so any instance sent through a Parcel reaches the other side with no
     * field values. The class also defines no CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
