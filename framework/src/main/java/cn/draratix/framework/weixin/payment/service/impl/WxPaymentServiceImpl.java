/*
 * Places the order through WxPaymentUtils.send, then signs the returned result twice for the
 * client page. One signature is a SHA hash over the jsapi ticket, nonce, timestamp and page URL.
 * The other is an MD5 paySign over app id, nonce, prepay id, sign type and timestamp, keyed with
 * the merchant key. Both take the nonce and timestamp from the result, so they match the values
 * the result carries.
 */
package cn.draratix.framework.weixin.payment.service.impl;

import cn.draratix.framework.common.util.EncryptUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.weixin.payment.protocol.PayParam;
import cn.draratix.framework.weixin.payment.protocol.PayResult;
import cn.draratix.framework.weixin.payment.service.WxPaymentService;
import cn.draratix.framework.weixin.payment.util.WxPaymentConstant;
import cn.draratix.framework.weixin.payment.util.WxPaymentUtils;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

@Service("wxPaymentService")
public class WxPaymentServiceImpl implements WxPaymentService {

    @Override
    public PayResult pay(PayParam param) throws Exception {
        PayResult payResult = WxPaymentUtils.send(WxPaymentConstant.PAY_URL, param, PayResult.class);

        String url = param.getPageUrl();
        // Keys appear in ascending order, e.g. jsapi_ticket before noncestr before timestamp
        // before url, and the URL is used as given without encoding.
        String key = "jsapi_ticket=" + param.getJsapiTicket() + "&noncestr=" + payResult.getNonce_str() + "&timestamp=" + payResult.getTimeStamp() + "&url=" + url;
        String signature = EncryptUtils.SHAEncode(key);
        LogUtils.info("signature=" + signature);
        payResult.setSignature(signature);

        // The "package" entry is signed with its "prepay_id=" prefix; getSign sorts the keys again
        // anyway.
        Map<String, Object> paySignMap = new TreeMap<String, Object>();
        paySignMap.put("appId", param.getAppid());
        paySignMap.put("nonceStr", payResult.getNonce_str());
        paySignMap.put("package", "prepay_id=" + payResult.getPrepay_id());
        paySignMap.put("signType", "MD5");
        paySignMap.put("timeStamp", payResult.getTimeStamp());
        String paySign = WxPaymentUtils.getSign(paySignMap, param.getKey());
        payResult.setPaySign(paySign);
        
        return payResult;
    }

}
