/*
 * Serializable store record whose isCheck flag starts false and marks whether the store was
 * chosen.
 */
package com.syvaren.ui.vo;

import java.io.Serializable;

public class StoreInfoVO implements Serializable {

    public String storeid;

    public String storename;

    public String type;

    public int beautynum;

    // 查美容师是否选择了该门店
    public boolean isCheck = false;

}
