package com.syvaren.vo.baseinfo;

import java.io.Serializable;
import java.util.List;

/**
 * Description:   客户基本信息
 */
public class CustomBaseInfoVO implements Serializable {

    /**
     * The customer id is an int, while the beautician and adviser ids below are Strings.
     */
    public int custid;//客户ID
    public String name;//客户姓名
    public int sex;//客户性别
    public String openid;//意向渠道
    public String mobile;//手机号
    public String birthdate;//生日
    /**
     * Holds O or N as a flag, unlike birthdate, which holds the date text.
     */
    public String birthdatestr;//生日:O，否则N
    public String birthdatetype;//生日类型
    public String opendate;//开发日期
    /**
     * Arrears, amounts and dates are kept as text, so callers must parse them before doing
     * arithmetic.
     */
    public String arrears;//欠款
    public String lasttoshop;//最后到店时间
    public String beautician;//美容师ID
    public String beauticianname;//美容师姓名
    public String adviser;//项目顾问ID
    public String advisername;//项目顾问姓名
    public String cardid;//卡类型
    public String cardname;//卡类型名称
    public String accountno;//卡号
    public String openCardDate;//开卡日期
    public String amount;//金额
    public String giftamount;//赠送金额
    public String professional;//职业ID
    public String salesstatus;//销售状态
    public String toshopway;//客户欢迎度
    public String storeAddress;//店铺地址
    public String storename;//店铺名称
    public String detailid;//基础明细ID

    /**
     * The option list that the professional id is picked from.
     */
    public List<BaseKeyValueInfoVO> professionalList;//职业列表
    /**
     * The option list that the salesstatus value is picked from.
     */
    public List<BaseKeyValueInfoVO> salesstatusList;//销售状态（客户状态）列表

}
