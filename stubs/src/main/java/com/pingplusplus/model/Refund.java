// Stand-in for com.pingplusplus.model.Refund of the Ping++ Java SDK (not served by any registry).
package com.pingplusplus.model;

import java.util.Map;

public class Refund {

	private String id;

	public String getId() {
		return id;
	}

	static Refund of(Map<String, Object> json) {
		Refund refund = new Refund();
		refund.id = (String) json.get("id");
		return refund;
	}
}
