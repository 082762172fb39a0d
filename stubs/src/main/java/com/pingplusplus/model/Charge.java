// Stand-in for com.pingplusplus.model.Charge of the Ping++ Java SDK (not served by any registry):
// creates and fetches charges over HTTP (see Api).
package com.pingplusplus.model;

import java.io.IOException;
import java.util.Map;

public class Charge {

	private String id;
	private RefundCollection refunds;

	/**
	 * POST /charges
	 */
	public static Charge create(Map<String, Object> params, String apiKey) throws IOException {
		return of(Api.request("POST", "/charges", params, apiKey));
	}

	static Charge of(Map<String, Object> json) {
		Charge charge = new Charge();
		// Only the id is read here; the SDK's Charge carries every field of the reply.
		charge.id = (String) json.get("id");
		charge.refunds = new RefundCollection(charge.id);
		return charge;
	}

	/**
	 * GET /charges/{id}
	 */
	public static Charge retrieve(String id, Map<String, Object> params, String apiKey) throws IOException {
		return of(Api.request("GET", "/charges/" + id, params, apiKey));
	}

	public String getId() {
		return id;
	}

	public RefundCollection getRefunds() {
		return refunds;
	}
}
