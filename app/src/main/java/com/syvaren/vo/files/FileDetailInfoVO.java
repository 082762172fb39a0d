package com.syvaren.vo.files;

import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

/**
 * 档案详情
 */

public class FileDetailInfoVO {

    /**
     * The three exam fields that follow each hold a score for one role, and which one is filled
     * depends on the kind of file.
     */
    public String name; // 客户名
    public String beautname;    // 填表人
    public String time; // 寄送时间
    public String content; // 效果
    public List<ImageURLInfoVO> list; // 图片地址

    public String effect;
    public String reaction;
    public String suggest;

    public String examcontent; // 美容师档案成绩

    public String gwexamcontent; // 导购档案成绩
    public String jlexamcontent; // 店长档案成绩
    public String lbexamcontent; // 前台档案成绩

    /**
     * nexttime belongs to the guide's file and nexttime2 to the beautician's file, so read the one
     * that matches the file's kind.
     */
    public String nexttime;     // 导购档案 下次沟通
    public String nexttime2;    // 美容师档案 下次沟通

    public String salesstatus; // 档案状态

    public String salesstatusname; // 档案状态名字
}
