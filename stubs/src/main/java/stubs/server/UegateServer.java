// Stand-in for the YouYi "Uegate" SMS gateway (SOAP 1.1, namespace urn:uegate) of one account: the
// operations QueryMo and Submit that UegateSoap posts (point it here with the system property
// "youyi.soap.url" = url()). It checks the account, access code, mobile and content, charges 80 units
// a message and answers "status#@#detail"; no message is delivered.
package stubs.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

public class UegateServer extends StandInServer {

	private static final String NAMESPACE = "urn:uegate";

	private final String appId;
	private final String appSecret;
	private final String accessCode;
	private volatile int balance;
	private final List<String> sent = new CopyOnWriteArrayList<String>();
	private int msgId;

	public UegateServer(String appId, String appSecret, String accessCode, int balance) throws IOException {
		super("/uegate");
		this.appId = appId;
		this.appSecret = appSecret;
		this.accessCode = accessCode;
		this.balance = balance;
	}

	public String url() {
		return address() + "/uegate";
	}

	/**
	 * "mobile:content" of each message accepted.
	 */
	public List<String> sent() {
		return sent;
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		Element operation = null;
		Map<String, String> args = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement().getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element)
					operation = operation == null ? (Element) node : operation;
			}
			for (Node node = operation.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element)
					args.put(node.getLocalName(), node.getTextContent());
			}
		} catch (Exception e) {
			fault(exchange, "soap:Client", "Bad SOAP request: " + e);
			return;
		}
		String name = operation.getLocalName();
		if (!NAMESPACE.equals(operation.getNamespaceURI()) || !("\"" + NAMESPACE + "/" + name + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))
				|| !"QueryMo".equals(name) && !"Submit".equals(name)) {
			fault(exchange, "soap:Client", "Unknown operation " + operation.getNamespaceURI() + ":" + name);
			return;
		}
		String result;
		String mobile = args.get("mobile");
		String content = args.get("content");
		if (!appId.equals(args.get("appId")) || !appSecret.equals(args.get("appSecret")))
			result = "-1#@#鉴权失败";
		else if ("QueryMo".equals(name))
			result = "0#@#" + balance;
		else if (!accessCode.equals(args.get("accessCode")))
			result = "-3#@#接入号错误";
		else if (mobile == null || !mobile.matches("1[0-9]{10}"))
			result = "-2#@#号码格式错误";
		else if (content == null || content.isEmpty())
			result = "-4#@#内容为空";
		else if (balance < 80)
			result = "-5#@#余额不足";
		else {
			balance -= 80;
			sent.add(mobile + ":" + content);
			result = "0#@#" + (++msgId);
		}
		reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + result
				+ "</" + name + "Result></" + name + "Response>"));
	}

	private static void fault(HttpExchange exchange, String code, String message) throws IOException {
		reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>"));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}
}
