/*
 * Display data for one day: the full date, short month/day text, a last/this/next prefix, the
 * weekday name and an order number, with a toString that lists every field.
 */
package com.syvaren.ui.vo.appoint;

public class DateInfoVO {

    public String curDate;

    /**
     * 例如 1/20
     */
    public String shortDate;

    /**
     * 上/本/下
     */
    public String prefix;

    /**
     * 周一等
     */
    public String week;

    public int order;

    @Override
    public String toString() {
        return "DateInfoVO{" +
                "curDate=" + curDate +
                ", shortDate='" + shortDate + '\'' +
                ", prefix='" + prefix + '\'' +
                ", week='" + week + '\'' +
                ", order=" + order +
                '}';
    }
}
