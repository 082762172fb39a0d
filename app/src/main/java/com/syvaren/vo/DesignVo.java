package com.syvaren.vo;

public class DesignVo {
    public String brandid ; //品牌id
    public String type;   //服务项目
    /**
     * 1 means potential, 0 means building scan, per the note.
     */
    public int intype ;    //判断是潜在 1 还是扫楼 0  ；
    public String keyWord;  //型号
    public int status;
    public String childid;
    public String classid;
}
