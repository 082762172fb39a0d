// Stand-in for the Ping++ payment API (charges and their refunds, v1 JSON over HTTP) and for its
// webhook sender. The Ping++ client stand-in reaches it through the system property
// "pingpp.api.base" set to base(). Charges and refunds start unpaid/pending: only a test's own call to
// markSucceeded changes that, and only notify sends an event.
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

public class PingppServer extends StandInServer {

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final List<String> CHANNELS = Arrays.asList("alipay", "alipay_wap", "alipay_qr", "apple_pay", "bfb", "bfb_wap",
			"upacp", "upacp_wap", "upmp", "wx", "wx_pub", "wx_pub_qr");

	private final String apiKey;
	private final String appId;
	private final Map<String, Map<String, Object>> objects = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * Accepts one secret key and serves one app.
	 */
	public PingppServer(String apiKey, String appId) throws IOException {
		super("/v1");
		this.apiKey = apiKey;
		this.appId = appId;
	}

	public String base() {
		return address() + "/v1";
	}

	/**
	 * The stored charge or refund, as the API would show it.
	 */
	public Map<String, Object> get(String id) {
		return objects.get(id);
	}

	/**
	 * Pays a charge, or makes a refund succeed.
	 */
	public void markSucceeded(String id) {
		Map<String, Object> object = objects.get(id);
		long now = System.currentTimeMillis() / 1000;
		if ("charge".equals(object.get("object"))) {
			object.put("paid", true);
			object.put("time_paid", now);
		} else {
			object.put("succeed", true);
			object.put("status", "succeeded");
			object.put("time_succeed", now);
		}
	}

	/**
	 * Posts an event of that type about the stored object to the webhook url, as indented JSON
	 * signed SHA256withRSA with the key in the x-pingplusplus-signature header; gives the HTTP status.
	 */
	public int notify(String url, String type, String id, PrivateKey key) throws Exception {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("object", objects.get(id));
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("id", newId("evt_"));
		event.put("created", System.currentTimeMillis() / 1000);
		event.put("livemode", false);
		event.put("type", type);
		event.put("data", data);
		event.put("object", "event");
		event.put("pending_webhooks", 0);
		byte[] body = JSON.writerWithDefaultPrettyPrinter().writeValueAsString(event).getBytes("UTF-8");
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(body);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("x-pingplusplus-signature", Base64.getEncoder().encodeToString(signature.sign()));
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void serve(HttpExchange exchange) throws IOException {
		if (!("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			error(exchange, 401, "Invalid API Key");
			return;
		}
		// /v1/charges[/{id}[/refunds[/{id}]]]
		String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, Object> params = post ? JSON.readValue(body(exchange), LinkedHashMap.class) : null;
		Map<String, Object> charge = path.length > 1 ? objects.get(path[1]) : null;
		if (!"charges".equals(path[0]) || path.length > 1 && charge == null || path.length > 2 && !"refunds".equals(path[2])) {
			error(exchange, 404, "No such object: " + exchange.getRequestURI().getPath());
		} else if (path.length == 1 && post) {
			createCharge(exchange, params);
		} else if (path.length == 2) {
			ok(exchange, charge);
		} else if (path.length == 3 && post) {
			createRefund(exchange, charge, params);
		} else {
			// A GET of /v1/charges or of /v1/charges/{id}/refunds also ends here and gets a 404 in
			// this stub, unlike Ping++, which lists the charges or that charge's refunds at those
			// paths.
			Map<String, Object> refund = path.length == 4 ? objects.get(path[3]) : null;
			if (refund == null || !charge.get("id").equals(refund.get("charge")))
				error(exchange, 404, "No such refund: " + (path.length == 4 ? path[3] : ""));
			else
				ok(exchange, refund);
		}
	}

	private void createCharge(HttpExchange exchange, Map<String, Object> params) throws IOException {
		for (String name : new String[] { "order_no", "channel", "client_ip", "currency", "subject", "body" }) {
			if (!(params.get(name) instanceof String) || ((String) params.get(name)).isEmpty()) {
				error(exchange, 400, "Missing required param: " + name);
				return;
			}
		}
		Object app = params.get("app");
		Object amount = params.get("amount");
		String problem = !(app instanceof Map) || !appId.equals(((Map<?, ?>) app).get("id")) ? "No such app: " + app
				: !(amount instanceof Integer) || (Integer) amount <= 0 ? "Invalid amount (a positive integer in fen): " + amount
				: !"cny".equals(params.get("currency")) ? "Invalid currency: " + params.get("currency")
				: !CHANNELS.contains(params.get("channel")) ? "Invalid channel: " + params.get("channel") : null;
		if (problem != null) {
			error(exchange, 400, problem);
			return;
		}
		String id = newId("ch_");
		Map<String, Object> refunds = new LinkedHashMap<String, Object>();
		refunds.put("object", "list");
		refunds.put("url", "/v1/charges/" + id + "/refunds");
		refunds.put("has_more", false);
		refunds.put("data", new ArrayList<Object>());
		// The stored charge gets no credential field in this stub, unlike Ping++, whose new charge
		// carries the channel's payment credential for the client to pay with.
		Map<String, Object> charge = new LinkedHashMap<String, Object>();
		charge.put("id", id);
		charge.put("object", "charge");
		charge.put("created", System.currentTimeMillis() / 1000);
		charge.put("livemode", false);
		charge.put("paid", false);
		charge.put("refunded", false);
		charge.put("app", appId);
		for (String name : new String[] { "channel", "order_no", "client_ip", "amount", "currency", "subject", "body", "extra" })
			charge.put(name, params.get(name));
		charge.put("time_paid", null);
		charge.put("amount_refunded", 0);
		charge.put("refunds", refunds);
		objects.put(id, charge);
		ok(exchange, charge);
	}

	@SuppressWarnings("unchecked")
	private void createRefund(HttpExchange exchange, Map<String, Object> charge, Map<String, Object> params) throws IOException {
		int left = (Integer) charge.get("amount") - (Integer) charge.get("amount_refunded");
		Object amount = params.containsKey("amount") ? params.get("amount") : left;
		String problem = !Boolean.TRUE.equals(charge.get("paid")) ? "Charge not paid: " + charge.get("id")
				: !(params.get("description") instanceof String) ? "Missing required param: description"
				: !(amount instanceof Integer) || (Integer) amount <= 0 || (Integer) amount > left ? "Invalid refund amount: " + amount : null;
		if (problem != null) {
			error(exchange, 400, problem);
			return;
		}
		Map<String, Object> refund = new LinkedHashMap<String, Object>();
		refund.put("id", newId("re_"));
		refund.put("object", "refund");
		refund.put("order_no", charge.get("order_no"));
		refund.put("amount", amount);
		refund.put("created", System.currentTimeMillis() / 1000);
		refund.put("succeed", false);
		refund.put("status", "pending");
		refund.put("time_succeed", null);
		refund.put("description", params.get("description"));
		refund.put("charge", charge.get("id"));
		objects.put((String) refund.get("id"), refund);
		charge.put("amount_refunded", (Integer) charge.get("amount_refunded") + (Integer) amount);
		charge.put("refunded", charge.get("amount_refunded").equals(charge.get("amount")));
		((List<Object>) ((Map<String, Object>) charge.get("refunds")).get("data")).add(refund);
		ok(exchange, refund);
	}

	private static String newId(String prefix) {
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}

	private static void ok(HttpExchange exchange, Map<String, Object> object) throws IOException {
		reply(exchange, 200, "application/json; charset=UTF-8", JSON.writeValueAsString(object));
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("type", "invalid_request_error");
		error.put("message", message);
		reply(exchange, status, "application/json; charset=UTF-8", JSON.writeValueAsString(Collections.singletonMap("error", error)));
	}
}
