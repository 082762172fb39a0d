/*
 * Three booking modes, each identified by the number the screen compares with its "type" extra.
 */
package com.syvaren.constant;

/**
 * Who opens the booking screen and for what; the id travels as the intent extra "type", whose
 * default 0 matches none of them.
 */
public enum AppointOperatorTypeConstant {
    BEAUTY_ADD(1),// 美容师新增预约
    BEAUTY_MODIFY(2),// 美容师修改预约
    MANAGER_ADD(3);// 店长新增预约

    public int id;

    AppointOperatorTypeConstant(int id) {
        this.id = id;
    }
}
