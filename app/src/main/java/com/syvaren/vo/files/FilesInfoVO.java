package com.syvaren.vo.files;

/**
 * 档案列表
 */

public class FilesInfoVO {

    public String detailid;   // 表格id
    public String content; // 内容（服务
    /**
     * status is kept as a String code, such as "10", and not as a number.
     */
    public String status; // 字符状态  10为未填 11正常 12已填 13已流失
    public String statusname; // 状态名
    public String beautname; // 用户名
    public int day; // 所在天数


}
