/*
 * Builds and sends signed XML requests to a payment endpoint. send gives the parameter object a
 * fresh nonce, gathers its non-empty fields by reflection, signs them with getSign and stores the
 * sign on the object. It then serializes the object to XML, posts it and maps the XML reply onto
 * responseType. getSign is also used directly to sign maps built by callers.
 */
package cn.draratix.framework.weixin.payment.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.EncryptUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.common.util.XmlUtils;
import cn.draratix.framework.weixin.payment.protocol.BaseParam;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 支付工具
 */
public class WxPaymentUtils {
    /**
     * SecureRandom is thread-safe, so one shared instance serves concurrent calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getNonceStr() {
        long i = RANDOM.nextLong();
        return EncryptUtils.MD5Encode(String.valueOf(i), "UTF-8");
    }

    /**
     * Entries are joined as key=value& in ascending key order, then key=<merchant key> is appended
     * and the UTF-8 text is MD5-hashed and uppercased; e.g. {b=2, a=1} with key k hashes
     * "a=1&b=2&key=k".
     */
    public static String getSign(Map<String, Object> params, String key){
        //参数排序
        Map<String, Object> sort_params = new TreeMap<String, Object>(params);

        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String,Object> entry : sort_params.entrySet()){
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Logged before the key is appended, so the merchant key stays out of the log.
        LogUtils.info(sb);
        sb.append("key=").append(key);

        return EncryptUtils.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
    }

    public static <T> T  send(String url, final BaseParam param, Class<T> responseType) throws Exception {
        // The nonce is set before fields are gathered so that it is part of the signature.
        param.setNonce_str(getNonceStr());

        final Map<String, Object> sort_params = new TreeMap<String, Object>();
        ReflectUtils.loopClassField(param.getClass(), new ReflectUtils.LoopClassFieldDeal() {
            @Override
            public boolean deal(Field field) {
                String key = field.getName();

                // Fields marked XmlTransient, the merchant key and serialVersionUID are left out
                // of the signed set.
                if (field.getAnnotation(XmlTransient.class) != null
                        || "key".equals(key)
                        || "serialVersionUID".equals(key)) {
                    return true;
                }

                field.setAccessible(true);
                Object val = null;
                try {
                    // A field that cannot be read is logged and stays null, so the emptiness check
                    // below drops it.
                    val = field.get(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Empty values are not signed; on a fresh param the sign field is still unset
                // here, so it stays out of its own signature.
                if (CheckUtils.isNotEmpty(val)) {
                    sort_params.put(key, val);
                }

                return true;
            }
        });

        String sign = getSign(sort_params, param.getKey());
        LogUtils.info("sign: " + sign);
        param.setSign(sign);

        CheckUtils.checkNotNull(param, "参数%s不能为空！");

        HttpPost post = new HttpPost(url);
        try {
            String xml = XmlUtils.toXml(param);
            LogUtils.info(xml);
            StringEntity entity = new StringEntity(xml, "UTF-8");
            post.addHeader("Content-Type", "text/xml");
            post.setEntity(entity);

            DefaultHttpClient client = new DefaultHttpClient();
            String responseStr = client.execute(post, new BasicResponseHandler());
            // When the handler decoded the body as ISO-8859-1, each byte maps to one char, so
            // getBytes recovers the raw bytes and they are decoded again as UTF-8.
            responseStr = new String(responseStr.getBytes("ISO8859-1"), "UTF-8");
            System.out.println(responseStr);

            return  XmlUtils.toObject(responseStr, responseType);
        } finally {
            // Aborting in finally releases the connection whether the call succeeds or throws; a
            // new client is created on each call.
            post.abort();
        }
    }
}
