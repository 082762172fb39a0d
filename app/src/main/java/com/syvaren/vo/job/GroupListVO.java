/*
 * Pairs a numeric staff id with a display name for a list.
 */
package com.syvaren.vo.job;

/**
 * 美容师列表
 */

public class GroupListVO {

    public int beautid;
    public String beautname;
}
