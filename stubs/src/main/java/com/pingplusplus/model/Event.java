// Stand-in for com.pingplusplus.model.Event of the Ping++ Java SDK (not served by any registry): a
// webhook event, {"type": ..., "data": {"object": {...}}}.
package com.pingplusplus.model;

import java.util.Map;

public class Event {

	private String type;
	private Map<String, Object> data;

	Event(String type, Map<String, Object> data) {
		this.type = type;
		this.data = data;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public String getType() {
		return type;
	}
}
