// Stand-in for com.pingplusplus.model.Webhooks of the Ping++ Java SDK (not served by any registry):
// parses webhook event JSON.
package com.pingplusplus.model;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Webhooks {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parse(String json) throws IOException {
		return Api.JSON.readValue(json, LinkedHashMap.class);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(Map<String, Object> event) {
		Object data = event.get("data");
		return data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<String, Object>();
	}

	/**
	 * The event with its type and a mutable data map.
	 */
	public static Event eventParse(String json) throws IOException {
		Map<String, Object> event = parse(json);
		return new Event((String) event.get("type"), data(event));
	}

	/**
	 * data.object as a Charge or Refund, chosen by its "object" field; any other kind stays a map.
	 */
	@SuppressWarnings("unchecked")
	public static Object parseEvnet(String json) throws IOException {
		Object object = data(parse(json)).get("object");
		if (object instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) object;
			if ("charge".equals(map.get("object")))
				return Charge.of(map);
			if ("refund".equals(map.get("object")))
				return Refund.of(map);
		}
		// The SDK also turns other kinds, such as transfers, into classes of their own; here they
		// come back as maps.
		return object;
	}
}
