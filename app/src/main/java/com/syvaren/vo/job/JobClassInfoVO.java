/*
 * Describes one work-page entry by label, integer image id and a raw Class reference.
 */
package com.syvaren.vo.job;

/**
 * 工作主页面分类
 */

public class JobClassInfoVO {

    public String name;
    public int imageId;
    public Class classId;
}
