/*
 * Query parameters for appointments in a date range for one beautician and store, paged by
 * firstRow and fetchSize.
 */
package com.syvaren.ui.vo.appoint;

public class AppointWeekQryVO {

    public String startDate;

    public String endDate;

    public String beautid;

    public String storeid;

    /**
     * 是否只考虑本周以后，0(查本周和本周以后的我的预约，默认为0)，1（只查本周以后的预约），为1时不显示被超越未处理的
     */
    public Integer statusFlag;

    public Integer fetchSize;

    public Integer firstRow;
}
