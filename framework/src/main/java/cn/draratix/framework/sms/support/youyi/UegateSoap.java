/*
 * Builds a SOAP 1.1 envelope as text, posts it with HttpURLConnection and pulls one element out of
 * the reply with a namespace-aware DOM parser. QueryMo and Submit only name the operation and list
 * argument names with their values for call. Every failure, from connecting to a missing result
 * element, ends in null, so callers cannot tell a gateway error from a transport one.
 */
package cn.draratix.framework.sms.support.youyi;

import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * 优易短信网关的SOAP 1.1客户端
 * <p>
 * The endpoint is the system property "youyi.soap.url". Each call posts one operation element
 * whose children are the arguments, and returns the text of the reply's
 * &lt;operation&gt;Result element ("#@#"-separated fields), or null when the call fails.
 */
public class UegateSoap {

	public static final String URL_PROPERTY = "youyi.soap.url";
	public static final String DEFAULT_URL = "http://127.0.0.1:18933/uegate";
	public static final String NAMESPACE = "urn:uegate";

	private static String escape(String text) {
		// Escapes ampersand first so the entities added after it are not escaped twice: "a<b&c"
		// becomes "a&lt;b&amp;c"; null sends an empty element.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 查询余额，第二段为余额
	 */
	public String QueryMo(String appId, String appSecret) {
		return call("QueryMo", new String[] { "appId", appId, "appSecret", appSecret });
	}

	/**
	 * 提交短信，第一段为状态码，"0"为成功
	 */
	public String Submit(String appId, String appSecret, String accessCode, String content, String mobile) {
		return call("Submit", new String[] { "appId", appId, "appSecret", appSecret, "accessCode", accessCode, "content", content, "mobile", mobile });
	}

	protected String call(String operation, String[] args) {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append("<").append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// args holds name and value pairs, so its length must be even; names are written as they
		// are and only values are escaped.
		for (int i = 0; i < args.length; i += 2)
			body.append("<").append(args[i]).append(">").append(escape(args[i + 1])).append("</").append(args[i]).append(">");
		body.append("</").append(operation).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			// The property is read on every call, so the endpoint can change without a restart.
			connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "/" + operation + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// The request body is closed before the response is asked for; an HTTP error status
			// makes getInputStream throw, which ends in the catch.
			out.close();
			in = connection.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList result = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", operation + "Result");
			return result.getLength() == 0 ? null : result.item(0).getTextContent();
		} catch (Exception e) {
			LogUtils.error("优易短信接口" + operation + "调用失败：" + e.getMessage(), e);
			return null;
		} finally {
			IOUtils.close(in);
			if (connection != null)
				connection.disconnect();
		}
	}
}
