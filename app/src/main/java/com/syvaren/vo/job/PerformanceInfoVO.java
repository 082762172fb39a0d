/*
 * Holds one performance metric: a numeric value with its unit, plus a second string value with its
 * own unit.
 */
package com.syvaren.vo.job;

/**
 * 绩效信息
 */

public class PerformanceInfoVO {

    public String title; // 标题
    public String unit;
    public String tip;
    public int type;
    public double value; // 值
    public String unit2;
    public String value2; // 完成率
}
