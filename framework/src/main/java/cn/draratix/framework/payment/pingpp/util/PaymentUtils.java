/*
 * Static helpers for the two payment flows. Outgoing: checkNotNull validates a param object by its
 * @NotNull fields, parse converts a ChargeParam or RefundParam into the SDK request map, and
 * getApiKey resolves the key. Incoming: getEvent reads a webhook body, verifies its SHA256withRSA
 * signature against a public key loaded once and cached in ConfigManager.publicKey, and parses the
 * body. getCharge and getRefund then pull the typed object from the event data.
 */
package cn.draratix.framework.payment.pingpp.util;

import cn.draratix.framework.common.annotation.NotNull;
import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.payment.pingpp.manager.ConfigManager;
import cn.draratix.framework.payment.pingpp.param.ChargeParam;
import cn.draratix.framework.payment.pingpp.param.RefundParam;

import com.pingplusplus.model.Charge;
import com.pingplusplus.model.Event;
import com.pingplusplus.model.Refund;
import com.pingplusplus.model.Webhooks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class PaymentUtils {
	
	public static void checkNotNull(Object o) throws Exception {
		Class<?> cls = o.getClass();
		while (cls != null) {
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				NotNull notNull = field.getAnnotation(NotNull.class);
				if (notNull == null) {
					continue;
				}
				// This is needed because the param fields are protected and this class is in
				// another package.
				field.setAccessible(true);
				Object object = null;
				try {
					object = field.get(o);
				} catch (Exception e) {
					throw new Exception(e);
				}
				if (isEmpty(object)) {
					throw new Exception(notNull.value() + "不能为空");
				}
			}
			cls = cls.getSuperclass();
		}
	}
	
	/**
	 * An empty key selects ConfigManager's default key; otherwise the argument is passed to
	 * ConfigManager.ApiKey.getApiKey and its result is used.
	 */
	public static String getApiKey(String apiKey) {
		return CheckUtils.isEmpty(apiKey) ? ConfigManager.ApiKey.getDefaultApiKey()
				: ConfigManager.ApiKey.getApiKey(apiKey);
	}
	
	/**
	 * Wraps the app id as a map with a single "id" entry, the shape parse stores under "app".
	 */
	public static Object getApp(String appId) {
		Map<String, Object> appMap = new HashMap<String, Object>();
		appMap.put("id", appId);
		return appMap;
	}
	
	/**
	 * Returns null when the event type is not charge.succeeded; otherwise it casts the "object"
	 * entry that getEvent stored.
	 */
	public static Charge getCharge(Event event) {
		return PaymentConstant.EventType.CHARGE.getId().equals(event.getType()) ? getObject(event, Charge.class) : null;
	}
	
	public static Event getEvent(HttpServletRequest request, ServletResponse response) throws Exception {
		String eventJson = getEventJson(request);
		// The signature comes from a request header and covers the raw body; verification runs
		// before any parsing, and a mismatch throws.
		if (!verifyWebhook(eventJson, getSignature(request))) {
			throw new Exception("签名验证失败");
		}
		Event event = Webhooks.eventParse(eventJson);
		// Replaces the data's "object" entry with the result of Webhooks.parseEvnet on the same
		// JSON; getObject and the typed getters read this entry.
		event.getData().put("object", Webhooks.parseEvnet(eventJson));
		return event;
	}
	
	/**
	 * The body is kept as sent, line breaks included; this must match the bytes that were signed for
	 * verification to pass.
	 */
	public static String getEventJson(ServletRequest request) throws Exception {
		BufferedReader reader = request.getReader();
		StringBuffer eventBuffer = new StringBuffer();
		eventBuffer.append(IOUtils.toString(reader));
		reader.close();
		String eventJson = eventBuffer.toString();
		LogUtils.info("Event : " + eventJson);
		return eventJson;
	}
	
	public static Object getObject(Event event) {
		return event.getData().get("object");
	}
	
	/**
	 * The Class argument only fixes T and the cast is unchecked, so a mismatched object surfaces
	 * as a ClassCastException where the caller uses the result.
	 */
	public static <T> T getObject(Event event, Class<T> type) {
		return (T) getObject(event);
	}
	
	/**
	 * Loads the key from ConfigManager.publicKeyPath on first use and stores it in the static
	 * ConfigManager.publicKey, so later calls return it without reading the file.
	 */
	public static PublicKey getPubKey() throws Exception {
		if (ConfigManager.publicKey == null) {
			ConfigManager.publicKey = getPubKey(ConfigManager.publicKeyPath);
		}
		return ConfigManager.publicKey;
	}
	
	/**
	 * path is resolved as a Spring resource pattern, and only the first match is used. The file
	 * content is read as Base64 text of an X.509 encoded RSA public key and turned into a
	 * PublicKey. The stream is closed in finally whether or not a step throws.
	 */
	public static PublicKey getPubKey(String path) throws Exception {
		InputStream inputStream = null;
		try {
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			Resource[] resources = resolver.getResources(path);
			// No match at all and a first match that does not exist both throw the same not-found
			// exception.
			if (resources == null || resources.length == 0) {
				throw new Exception("未找到公钥文件");
			}
			Resource resource = resources[0];
			if (resource == null || !resource.exists()) {
				throw new Exception("未找到公钥文件");
			}
			inputStream = resource.getInputStream();
			int availableLength = inputStream.available();
			byte[] datas = new byte[availableLength];
			inputStream.read(datas);
			byte[] bytes = Base64.decodeBase64(new String(datas, "UTF-8"));
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
	
	public static Refund getRefund(Event event) {
		return PaymentConstant.EventType.REFUND.getId().equals(event.getType()) ? getObject(event, Refund.class) : null;
	}
	
	/**
	 * Decodes the Base64 value of the x-pingplusplus-signature header into the raw bytes that
	 * verifyWebhook checks.
	 */
	public static byte[] getSignature(HttpServletRequest request) {
		return Base64.decodeBase64(request.getHeader("x-pingplusplus-signature"));
	}
	
	/**
	 * Treats null, an empty String as CheckUtils judges it, an empty List and an empty Map as
	 * empty. Any other object, including a zero BigDecimal, counts as present.
	 */
	public static boolean isEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof String && CheckUtils.isEmpty((String) object)) {
			return true;
		}
		if (object instanceof List && ((List<?>) object).isEmpty()) {
			return true;
		}
		if (object instanceof Map && ((Map<?, ?>) object).isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isNotEmpty(Object object) {
		return !isEmpty(object);
	}
	
	/**
	 * Fills the app id and currency defaults on the param, then maps its fields to request keys:
	 * title becomes "subject" and description becomes "body". The param's amount is multiplied by
	 * 100 in place, so each ChargeParam should go through parse only once; a second call would
	 * scale the stored amount again.
	 */
	public static Map<String, Object> parse(ChargeParam chargeParam) {
		if (CheckUtils.isEmpty(chargeParam.getAppId())) {
			chargeParam.setAppId(ConfigManager.AppId.getDefaultAppId());
		}
		if (CheckUtils.isEmpty(chargeParam.getCurrency())) {
			chargeParam.setCurrency(PaymentConstant.DEFAULT_CURRENCY);
		}
		chargeParam.setAmount(chargeParam.getAmount().multiply(new BigDecimal(100)));
		Map<String, Object> chargeMap = new HashMap<String, Object>();
		chargeMap.put("app", getApp(chargeParam.getAppId()));
		chargeMap.put("client_ip", chargeParam.getClientIp());
		chargeMap.put("channel", chargeParam.getChannel());
		chargeMap.put("order_no", chargeParam.getOrderNo());
		chargeMap.put("subject", chargeParam.getTitle());
		chargeMap.put("body", chargeParam.getDescription());
		// intValue drops any fraction left after scaling, e.g. 12.345 yuan becomes 1234.5 and is
		// sent as 1234.
		chargeMap.put("amount", chargeParam.getAmount().intValue());
		chargeMap.put("currency", chargeParam.getCurrency());
		// extra is left out entirely when it is null or empty, rather than sent as an empty map.
		if (isNotEmpty(chargeParam.getExtra())) {
			chargeMap.put("extra", chargeParam.getExtra());
		}
		return chargeMap;
	}
	
	/**
	 * The charge id is not put in the map; PaymentServiceImpl uses it to select the charge
	 * instead.
	 */
	public static Map<String, Object> parse(RefundParam refundParam) {
		Map<String, Object> refundMap = new HashMap<String, Object>();
		refundMap.put("description", refundParam.getDescription());
		// Without an amount the map carries only the description. When an amount is present it is
		// scaled in place like the charge amount, e.g. 5.5 becomes 550.
		if (isNotEmpty(refundParam.getAmount())) {
			refundParam.setAmount(refundParam.getAmount().multiply(new BigDecimal(100)));
			refundMap.put("amount", refundParam.getAmount().intValue());
		}
		return refundMap;
	}
	
	/**
	 * Checks the raw body against the decoded header signature with SHA256withRSA and the cached
	 * public key, and returns false when they do not match.
	 */
	public static boolean verifyWebhook(String eventJson, byte[] signature) throws Exception {
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initVerify(getPubKey());
		// the body was read as UTF-8, so verify over its UTF-8 bytes
		sig.update(eventJson.getBytes("UTF-8"));
		return sig.verify(signature);
	}

}
