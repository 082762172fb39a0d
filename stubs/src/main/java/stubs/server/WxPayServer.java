// Stand-in for the WeChat Pay unified order API (POST /pay/unifiedorder, XML both ways) of one
// merchant. It checks the parameters and the MD5 signature as the real API does, and answers with a
// signed reply carrying a new prepay_id; no payment is ever made.
package stubs.server;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

public class WxPayServer extends StandInServer {

	private static final String[] REQUIRED = { "appid", "mch_id", "nonce_str", "sign", "body", "out_trade_no", "total_fee",
			"spbill_create_ip", "notify_url", "trade_type" };

	private final String appId;
	private final String mchId;
	private final String key;
	private volatile Map<String, String> lastRequest;

	public WxPayServer(String appId, String mchId, String key) throws IOException {
		super("/pay/unifiedorder");
		this.appId = appId;
		this.mchId = mchId;
		this.key = key;
	}

	public String url() {
		return address() + "/pay/unifiedorder";
	}

	/**
	 * The fields of the last order received.
	 */
	public Map<String, String> lastRequest() {
		return lastRequest;
	}

	/**
	 * Upper-case MD5 of the sorted non-empty fields but sign, as k=v&amp;..., then &amp;key=merchant key.
	 */
	public String sign(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
			if (!"sign".equals(field.getKey()) && !field.getValue().isEmpty())
				text.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		text.append("key=").append(key);
		return md5(text.toString()).toUpperCase();
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		Map<String, String> order = new TreeMap<String, String>();
		Map<String, String> reply = new TreeMap<String, String>();
		try {
			Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement().getFirstChild();
			for (; node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE)
					order.put(node.getNodeName(), node.getTextContent());
			}
		} catch (Exception e) {
			answer(exchange, fail(reply, "XML格式错误"));
			return;
		}
		lastRequest = order;
		for (String name : REQUIRED) {
			if (order.get(name) == null || order.get(name).isEmpty()) {
				answer(exchange, fail(reply, "缺少参数" + name));
				return;
			}
		}
		if (!appId.equals(order.get("appid")) || !mchId.equals(order.get("mch_id"))) {
			answer(exchange, fail(reply, "appid和mch_id不匹配"));
			return;
		}
		// The signature is always checked as MD5 here, and any sign_type field is ignored, while
		// the real API also takes HMAC-SHA256 when sign_type names it.
		if (!sign(order).equals(order.get("sign"))) {
			answer(exchange, fail(reply, "签名错误"));
			return;
		}
		reply.put("return_code", "SUCCESS");
		reply.put("return_msg", "OK");
		reply.put("appid", appId);
		reply.put("mch_id", mchId);
		reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
		// Only total_fee and the JSAPI openid are checked here, while the real API also has other
		// rules, such as requiring product_id when trade_type is NATIVE.
		String problem = !order.get("total_fee").matches("[1-9][0-9]*") ? "total_fee须为正整数（分）"
				: "JSAPI".equals(order.get("trade_type")) && order.get("openid") == null ? "trade_type=JSAPI时，openid必传" : null;
		if (problem != null) {
			reply.put("result_code", "FAIL");
			reply.put("err_code", "PARAM_ERROR");
			reply.put("err_code_des", problem);
		} else {
			reply.put("result_code", "SUCCESS");
			reply.put("trade_type", order.get("trade_type"));
			// Every valid order gets a new prepay_id here, even if its out_trade_no was seen
			// before, while the real API refuses an out_trade_no that is already paid or already
			// used with different details.
			reply.put("prepay_id", "wx" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8));
		}
		reply.put("sign", sign(reply));
		answer(exchange, reply);
	}

	private static Map<String, String> fail(Map<String, String> reply, String message) {
		reply.put("return_code", "FAIL");
		reply.put("return_msg", message);
		return reply;
	}

	private static void answer(HttpExchange exchange, Map<String, String> reply) throws IOException {
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> field : reply.entrySet())
			xml.append('<').append(field.getKey()).append("><![CDATA[").append(field.getValue()).append("]]></").append(field.getKey()).append('>');
		// like the real API, the reply names no charset
		reply(exchange, 200, "text/plain", xml.append("</xml>").toString());
	}
}
