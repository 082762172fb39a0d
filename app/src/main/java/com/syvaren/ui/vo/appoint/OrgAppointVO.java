/*
 * Appointment statistics for one store: last-week, current-week and monthly counts, a
 * week-over-week rate held as an int, and last-week and current-week visit counts.
 */
package com.syvaren.ui.vo.appoint;

public class OrgAppointVO {
    /**
     * 上周预约人数
     */
    public int week_amount;

    /**
     * 本周预约人数
     */
    public int cur_amount;

    public int month_amount;

    /**
     * 本周上周预约同比率
     */
    public int rate;


    /**
     * 上周预约上门人数
     */
    public int week_yml_amount;

    /**
     * 本周预约上门人数
     */
    public int cur_yml_amount;

    public String storename;

    public String storeid;
}
