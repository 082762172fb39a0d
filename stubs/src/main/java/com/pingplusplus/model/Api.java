// Stand-in for the HTTP layer of the Ping++ Java SDK (not served by any registry). Talks JSON to the
// base address in the system property "pingpp.api.base" (default a loopback address).
package com.pingplusplus.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import stubs.server.StandInServer;

/**
 * GET sends the params as a query string, POST as a JSON body; the API key goes as a bearer token.
 * A reply with status 400 or more throws, with the reply's error message when it has one.
 */
class Api {

	static final String BASE_PROPERTY = "pingpp.api.base";
	static final String DEFAULT_BASE = "http://127.0.0.1:18931/v1";
	static final ObjectMapper JSON = new ObjectMapper();

	@SuppressWarnings("unchecked")
	static Map<String, Object> request(String method, String path, Map<?, ?> params, String apiKey) throws IOException {
		String url = System.getProperty(BASE_PROPERTY, DEFAULT_BASE) + path;
		if ("GET".equals(method) && params != null && !params.isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<?, ?> e : params.entrySet())
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
						.append("=").append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			url += query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept", "application/json");
			// A null key sends no Authorization header here; the Ping++ SDK would use its global
			// Pingpp.apiKey instead.
			if (apiKey != null)
				connection.setRequestProperty("Authorization", "Bearer " + apiKey);
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				JSON.writeValue(out, params == null ? new LinkedHashMap<String, Object>() : params);
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = read(in);
			Map<String, Object> reply = body.trim().isEmpty() ? new LinkedHashMap<String, Object>() : JSON.readValue(body, LinkedHashMap.class);
			if (status >= 400) {
				Object error = reply.get("error");
				Object message = error instanceof Map ? ((Map<?, ?>) error).get("message") : null;
				// Every failure is an IOException here, where the SDK throws its own exception
				// types for authentication, invalid requests and other errors.
				throw new IOException("HTTP " + status + ": " + (message != null ? message : body));
			}
			return reply;
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		byte[] bytes = StandInServer.readAll(in);
		in.close();
		return new String(bytes, "UTF-8");
	}
}
