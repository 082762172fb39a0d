/*
 * Appointment counts for the current week and for a whole week, each with a separate reserve
 * figure, all held as strings.
 */
package com.syvaren.ui.vo.appoint;

public class BeautyAppointCountVO {

    /**
     * 当前，本周的预约人数
     */
    public String cur_amount;

    /**
     * 当前，本周预约人数预留
     */
    public String cur_yml_amount;

    /**
     * 一周预约人数
     */
    public String week_amount;

    /**
     * 一周预约人数预留
     */
    public String week_yml_amount;


}
