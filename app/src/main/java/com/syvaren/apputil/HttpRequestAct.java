/*
 * A one-method callback through which a finished request hands back its tag and response body.
 */
package com.syvaren.apputil;

/**
 * Receives the body of a finished HttpRequestAsyncTask; response is null when the request failed.
 */
public interface HttpRequestAct {

	void didFinishHttpRequest(int taskTag, String response);
}
