// Stand-in for the Baidu cloud push REST API 3.0 (push/single_device and push/batch_device) of one
// app. It checks the api key, the signed form (MD5 of the URL-encoded "POST" + url + sorted k=v +
// secret key), the parameters and that each channel is bound, then answers in the API's JSON with a
// new msg_id; nothing reaches a device. Give the library host() as its push host.
package stubs.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

public class BaiduPushServer extends StandInServer {

	private static final ObjectMapper JSON = new ObjectMapper();

	private final String apiKey;
	private final String secretKey;
	private final Set<String> channels = new HashSet<String>();
	private final List<Map<String, String>> pushes = new CopyOnWriteArrayList<Map<String, String>>();
	private long requestId = System.currentTimeMillis();

	/**
	 * An app with these keys and the channel ids bound to it.
	 */
	public BaiduPushServer(String apiKey, String secretKey, String... channels) throws IOException {
		super("/rest/3.0/push/");
		this.apiKey = apiKey;
		this.secretKey = secretKey;
		for (String channel : channels)
			this.channels.add(channel);
	}

	/**
	 * host:port, the form the push client takes as its host.
	 */
	public String host() {
		return address().substring("http://".length());
	}

	/**
	 * The forms of the pushes accepted so far.
	 */
	public List<Map<String, String>> pushes() {
		return pushes;
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<String, String>(form(body(exchange)));
		String path = exchange.getRequestURI().getPath();
		String type = path.substring("/rest/3.0/push/".length());
		StringBuilder text = new StringBuilder("POST").append("http://").append(exchange.getRequestHeaders().getFirst("Host")).append(path);
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (!"sign".equals(field.getKey()))
				text.append(field.getKey()).append('=').append(field.getValue());
		}
		if (!apiKey.equals(form.get("apikey")) || !md5(URLEncoder.encode(text.append(secretKey).toString(), "UTF-8").replace("*", "%2A")).equals(form.get("sign"))) {
			error(exchange, 401, 30603, "Authentication Failed");
			return;
		}
		if (form.get("timestamp") == null || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(form.get("timestamp"))) > 600) {
			error(exchange, 401, 30606, "Request Time Expires Timeout");
			return;
		}
		List<String> targets = new ArrayList<String>();
		String problem = null;
		if ("single_device".equals(type)) {
			targets.add(form.get("channel_id"));
		} else if ("batch_device".equals(type) && form.get("channel_ids") != null) {
			for (JsonNode channel : JSON.readTree(form.get("channel_ids")))
				targets.add(channel.asText());
		} else {
			problem = "Unknown method or no channel_ids: " + type;
		}
		String deviceType = form.get("device_type");
		String msgType = form.get("msg_type") == null ? "0" : form.get("msg_type");
		JsonNode msg = null;
		try {
			msg = "1".equals(msgType) && form.get("msg") != null ? JSON.readTree(form.get("msg")) : null;
		} catch (IOException e) {
			problem = "msg is not JSON: " + form.get("msg");
		}
		if (problem == null)
			problem = targets.contains(null) || targets.isEmpty() ? "channel_id required"
					: !"3".equals(deviceType) && !"4".equals(deviceType) ? "device_type must be 3 (Android) or 4 (iOS)"
					: !"0".equals(msgType) && !"1".equals(msgType) ? "msg_type must be 0 or 1"
					: form.get("msg") == null ? "msg required"
					: "1".equals(msgType) && "3".equals(deviceType) && !msg.has("description") ? "Android notification needs description"
					: "1".equals(msgType) && "4".equals(deviceType) && !msg.path("aps").has("alert") ? "iOS notification needs aps.alert"
					: "4".equals(deviceType) && "single_device".equals(type) && !"1".equals(form.get("deploy_status")) && !"2".equals(form.get("deploy_status"))
							? "iOS needs deploy_status 1 or 2" : null;
		if (problem != null) {
			error(exchange, 400, 30602, "Request Params Not Valid: " + problem);
			return;
		}
		if (!channels.containsAll(targets)) {
			error(exchange, 404, 30608, "Bind Relation Not Found");
			return;
		}
		pushes.add(form);
		StringBuilder reply = new StringBuilder("{\"request_id\":").append(++requestId).append(",\"response_params\":{\"msg_id\":\"")
				.append(Math.abs(requestId * 7919 % 100000000000L)).append("\",\"send_time\":").append(System.currentTimeMillis() / 1000).append("}}");
		reply(exchange, 200, "application/json; charset=UTF-8", reply.toString());
	}

	private void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		reply(exchange, status, "application/json; charset=UTF-8",
				"{\"request_id\":" + (++requestId) + ",\"error_code\":" + code + ",\"error_msg\":" + JSON.writeValueAsString(message) + "}");
	}
}
