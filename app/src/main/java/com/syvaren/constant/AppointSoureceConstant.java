/*
 * Maps appointment source ids to group names with a lookup by id.
 */
package com.syvaren.constant;

/**
 * Where an appointment came from (BeautyAppointInfoVO.source); desc names the group when
 * appointments are grouped by source.
 */
public enum AppointSoureceConstant {
    YML(1, "YML");

    public int id;

    public String desc;

    AppointSoureceConstant(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    /**
     * An unknown source gives "", so such appointments share one group.
     */
    public static String getDesc(int id) {
        // A linear scan over values(); the first constant with a matching id wins.
        for (AppointSoureceConstant constant : values()) {
            if (constant.id == id) {
                return constant.desc;
            }
        }
        return "";
    }
}
