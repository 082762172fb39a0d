/*
 * Holds the unified-order reply, which JAXB unmarshals field by field from an xml root element. It
 * also holds three values the reply lacks and a JS payment launch needs: the time stamp, the
 * JS-SDK signature and the pay signature. The transient fields are left out of XML binding, so the
 * two signatures arrive only through their setters after unmarshalling.
 */
package cn.draratix.framework.weixin.payment.protocol;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 统一下单应答，加上发起JS支付所需的时间戳和签名
 * <p>
 * The reply carries no timestamp, so timeStamp is the time this object was made, in epoch
 * seconds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "xml")
public class PayResult implements Serializable {

    private static final long serialVersionUID = -7368532412786310244L;

    /**
     * Access is by field and there are no setters for the reply values, so only JAXB fills these,
     * from the like-named child elements.
     */
    protected String return_code;

    protected String return_msg;

    protected String result_code;

    protected String err_code;

    protected String nonce_str;

    protected String prepay_id;

    /**
     * Whole seconds as text: 1234567 ms divided by 1000 gives "1234". The value is fixed when the
     * object is constructed, including when JAXB constructs it.
     */
    @XmlTransient
    protected String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

    /**
     * JS-SDK签名
     */
    @XmlTransient
    protected String signature;

    /**
     * 支付签名
     */
    @XmlTransient
    protected String paySign;

    public String getErr_code() {
        return err_code;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
