/*
 * Order-creation request marshalled as the xml root element, carrying its own fields and those of
 * BaseParam, which JAXB writes first by default. A CheckUtils.checkNotNull pass over it walks both
 * classes, so every @NotNull field of either must be filled. The sent fields have setters only,
 * while the two transient JS-SDK values also have getters.
 */
package cn.draratix.framework.weixin.payment.protocol;

import cn.draratix.framework.common.annotation.NotNull;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 统一下单请求
 * <p>
 * pageUrl and jsapiTicket are used only for the JS-SDK signature and are neither signed nor sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "xml")
public class PayParam extends BaseParam {

    private static final long serialVersionUID = 2931880052384436153L;

    /**
     * 商品描述
     */
    @NotNull("body(商品描述)")
    protected String body;

    /**
     * 商户订单号
     */
    @NotNull("out_trade_no(商户订单号)")
    protected String out_trade_no;

    /**
     * 总金额（单位：分）
     */
    @NotNull("total_fee(总金额)")
    protected Integer total_fee;

    /**
     * 终端IP
     */
    @NotNull("spbill_create_ip(终端IP)")
    protected String spbill_create_ip;

    /**
     * 通知地址
     */
    @NotNull("notify_url(通知地址)")
    protected String notify_url;

    /**
     * 交易类型，取WxPaymentConstant.TradeType的id
     */
    @NotNull("trade_type(交易类型)")
    protected String trade_type;

    /**
     * 用户标识（JSAPI支付必填）
     */
    protected String openid;

    /**
     * 发起支付的页面地址
     */
    @XmlTransient
    protected String pageUrl;

    @XmlTransient
    protected String jsapiTicket;

    public String getJsapiTicket() {
        return jsapiTicket;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setJsapiTicket(String jsapiTicket) {
        this.jsapiTicket = jsapiTicket;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public void setTotal_fee(Integer total_fee) {
        this.total_fee = total_fee;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }
}
