package com.syvaren.vo.bill;

import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import java.io.Serializable;
import java.util.List;

/**
 * Description:   单据详情
 */
public class BillDetailInfoVO implements Serializable{
    /**
     * name : 过程美疗
     * statuscode : SUBMIT
     * custtype : OUTLAY
     * custid : 1f071f999dfb8a4e01739a1e4d6c2a60
     * status : 账单创建
     * examstatus : REJECT
     * detaillist : [{"detailid":"0a0a0fa43c2442b8958f65f0e86a2bc6","type":"GOODS","name":"1","price":1,"quantity":1,"discount":0.49000000,"disprice":0.49000000,"stockid":"0","houseid":"1","goodsmode":"","times":0,"stocktime":0,"ClassType":"0070","swingcard":0,"mode":"现金","remark":""}]
     * consumeno : 80005
     * remark :
     * confirmor :
     * type : 销售
     * transtime : 2017-05-31T00:00:00
     * consumesign : 特定业绩
     * accountno : 8399
     * amount : 0.49000000
     * typecode : SALE
     * modelist : [{"mode":"现金","amount":0.49000000}]
     * commissionlist : [{"commission":0.00000000,"type":"ADVISER","amount":0.00000000,"itemcount":0,"handwork":0}]
     * peoplenum : 1
     * consumesignid : 60
     * examcontent : ，冲正单金额超出总负债金额
     */

    public String name;
    /**
     * statuscode and typecode carry codes such as SUBMIT and SALE, while status and type carry
     * their display text.
     */
    public String statuscode;
    public String custtype;
    /**
     * custid is a hex string, as in the sample.
     */
    public String custid;
    public String status;
    public String examstatus;
    public String consumeno;
    public String remark;
    public String confirmor;
    public String type;
    /**
     * In the sample, transtime uses ISO form with a T, such as 2017-05-31T00:00:00.
     */
    public String transtime;
    public String consumesign;
    public String accountno;
    public double amount;
    public String typecode;
    public int peoplenum;
    public String consumesignid;
    public String examcontent;
    /**
     * Each element corresponds to one entry of the detaillist array in the sample.
     */
    public List<BillDetail_DetailInfoVO> detaillist;//详细列表
    public List<BillDetail_ModeInfoVO> modelist;//方式列表
    public List<BillDetail_CommissionInfoVO> commissionlist;//提成列表
    /**
     * Attached note images, each with an id and a url.
     */
    public List<ImageURLInfoVO> notelist;

}
