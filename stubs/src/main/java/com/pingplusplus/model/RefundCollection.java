// Stand-in for the refund list of a charge in the Ping++ Java SDK (not served by any registry):
// creates and fetches a charge's refunds over HTTP (see Api).
package com.pingplusplus.model;

import java.io.IOException;
import java.util.Map;

public class RefundCollection {

	private final String chargeId;

	RefundCollection(String chargeId) {
		this.chargeId = chargeId;
	}

	/**
	 * POST /charges/{chargeId}/refunds
	 */
	public Refund create(Map<String, Object> params, String apiKey) throws IOException {
		return Refund.of(Api.request("POST", "/charges/" + chargeId + "/refunds", params, apiKey));
	}

	/**
	 * GET /charges/{chargeId}/refunds/{id}
	 */
	public Refund retrieve(String id, String apiKey) throws IOException {
		return Refund.of(Api.request("GET", "/charges/" + chargeId + "/refunds/" + id, null, apiKey));
	}
}
