/*
 * Holds the fields every payment request shares; with field access JAXB writes each non-transient
 * field as an element named exactly after the field, which is why the names keep underscores. It
 * has no root element of its own, so subclasses such as PayParam supply one and their XML includes
 * these fields. Because nonce_str and sign are @NotNull, a checkNotNull pass fails until both are
 * filled.
 */
package cn.draratix.framework.weixin.payment.protocol;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 微信支付请求公共参数
 * <p>
 * Every non-empty field but key is signed and sent as an element of the request XML; key is the
 * merchant key, used only for signing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BaseParam implements Serializable {

    private static final long serialVersionUID = -3160964325580934317L;

    /**
     * 公众账号ID
     */
    @NotNull("appid(公众账号ID)")
    protected String appid;

    /**
     * 商户号
     */
    @NotNull("mch_id(商户号)")
    protected String mch_id;

    /**
     * 随机字符串，发送时生成
     */
    @NotNull("nonce_str(随机字符串)")
    protected String nonce_str;

    /**
     * 签名，发送时生成
     */
    @NotNull("sign(签名)")
    protected String sign;

    /**
     * 商户密钥，不发送
     */
    @XmlTransient
    protected String key;

    public String getAppid() {
        return appid;
    }

    public String getKey() {
        return key;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
