// Stand-in for the Emay SMS gateway of one account, in the form protocol of the Emay client stand-in
// (cn.emay.sdk.client.api.Client; point it here with the system property "emay.api.base" = base()).
// It checks the serial number and key, the mobiles and the content, charges 0.1 a message from the
// balance and answers with Emay's result codes; no message is delivered.
package stubs.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;

public class EmaySmsServer extends StandInServer {

	private final String serialNo;
	private final String key;
	private volatile double balance;
	private final List<String> sent = new CopyOnWriteArrayList<String>();

	public EmaySmsServer(String serialNo, String key, double balance) throws IOException {
		super("/sdk/");
		this.serialNo = serialNo;
		this.key = key;
		this.balance = balance;
	}

	public String base() {
		return address() + "/sdk";
	}

	/**
	 * "mobile:content" of each message accepted.
	 */
	public List<String> sent() {
		return sent;
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(body(exchange));
		boolean signedIn = serialNo.equals(form.get("serialNo")) && key.equals(form.get("key"));
		if (exchange.getRequestURI().getPath().endsWith("/balance")) {
			if (signedIn)
				reply(exchange, 200, "text/plain; charset=UTF-8", String.valueOf(balance));
			else
				reply(exchange, 403, "text/plain; charset=UTF-8", "17");
			return;
		}
		String[] mobiles = form.containsKey("mobiles") ? form.get("mobiles").split(",") : new String[0];
		String content = form.get("content") == null ? "" : form.get("content");
		String code = "0";
		for (String mobile : mobiles) {
			if (!mobile.matches("[01][0-9]{6,}"))
				code = "307";
		}
		if (content.isEmpty() || content.length() > 500)
			code = "-1";
		if (!signedIn || balance < 0.1 * mobiles.length - 1e-9)
			code = "17";
		if ("0".equals(code)) {
			balance -= 0.1 * mobiles.length;
			for (String mobile : mobiles)
				sent.add(mobile + ":" + content);
		}
		reply(exchange, 200, "text/plain; charset=UTF-8", code);
	}
}
