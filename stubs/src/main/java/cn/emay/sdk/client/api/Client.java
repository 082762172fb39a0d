// Stand-in for cn.emay.sdk.client.api.Client of the Emay SMS SDK (not served by any registry). Posts
// forms to the base address in the system property "emay.api.base" (default a loopback address);
// each reply is plain text.
package cn.emay.sdk.client.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import stubs.server.StandInServer;

public class Client {

	static final String BASE_PROPERTY = "emay.api.base";
	static final String DEFAULT_BASE = "http://127.0.0.1:18932/sdk";

	private final String softwareSerialNo;
	private final String key;

	public Client(String softwareSerialNo, String key) throws Exception {
		this.softwareSerialNo = softwareSerialNo;
		this.key = key;
	}

	/**
	 * POST /balance; the reply text is the balance.
	 */
	public String getBalance() throws Exception {
		return post("/balance", "").trim();
	}

	/**
	 * POST /send with the mobiles comma-joined; the reply text is the result code, 0 for sent. A
	 * reply that is not a number gives 305, a timeout 303, any other network failure 101.
	 */
	public int sendSMS(String[] mobiles, String content, int priority) {
		try {
			StringBuilder joined = new StringBuilder();
			for (String mobile : mobiles)
				joined.append(joined.length() == 0 ? "" : ",").append(mobile);
			String reply = post("/send", "&mobiles=" + URLEncoder.encode(joined.toString(), "UTF-8") + "&content="
					+ URLEncoder.encode(content, "UTF-8") + "&priority=" + priority);
			return Integer.parseInt(reply.trim());
		} catch (NumberFormatException e) {
			return 305;
		} catch (SocketTimeoutException e) {
			return 303;
		} catch (IOException e) {
			return 101;
		}
	}

	private String post(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BASE_PROPERTY, DEFAULT_BASE) + path).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(("serialNo=" + URLEncoder.encode(softwareSerialNo, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8") + form).getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() >= 400)
				throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			byte[] bytes = StandInServer.readAll(in);
			in.close();
			return new String(bytes, "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
