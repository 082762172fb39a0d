/*
 * Starts Jetty on a free port with the Struts filter reading web/struts-test.xml and one plain
 * servlet. Raw POSTs go out through HttpURLConnection, and the tests compare the response's
 * content type and body. The .do paths reach StaffAction: they check @Model binding from a form, a
 * JSON body or a multipart upload, and how each result type writes its value. /binder checks
 * RequestDataBinder outside Struts. Jetty and the upload folder live for the whole class.
 */
package cn.draratix.framework.web;

import static org.junit.Assert.assertEquals;

import cn.draratix.framework.web.bind.RequestDataBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.util.FileCopyUtils;

public class StrutsHelpersTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** Code outside Struts reading a request through RequestDataBinder, as ?op= says. */
	public static class BinderServlet extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The whole query string selects the operation, so ?param and ?map pick the first two
			// cases and anything else binds a Staff bean.
			String op = request.getQueryString();
			Object result;
			if ("param".equals(op)) {
				result = RequestDataBinder.getParameter(request, "name");
			} else if ("map".equals(op)) {
				// Binding to Map gives the values keyed by their names.
				result = RequestDataBinder.bind(request, Map.class).get("name");
			} else {
				StaffAction.Staff staff = RequestDataBinder.bind(request, StaffAction.Staff.class);
				result = staff.getName() + "/" + staff.getAge();
			}
			// The servlet sets no content type; the tests split on | and look only at the body.
			response.getWriter().print(result);
		}
	}

	static Server jetty;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		FilterHolder struts = new FilterHolder(StrutsPrepareAndExecuteFilter.class);
		// The default Struts files load first, so the test file can build on the packages they
		// define.
		struts.setInitParameter("config", "struts-default.xml,struts-plugin.xml,web/struts-test.xml");
		// Multipart parts are saved under the class's temporary folder, which the rule deletes
		// after the class.
		struts.setInitParameter("struts.multipart.saveDir", folder.getRoot().getPath());
		// REQUEST only, so the filter runs for client requests and not for forwards or includes.
		context.addFilter(struts, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(BinderServlet.class, "/binder");
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	/** POSTs the body; gives "content type (lower case)|body". */
	static String post(String path, String contentType, String body, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Extra headers come as name, value pairs in the varargs; an odd count makes headers[i +
		// 1] throw ArrayIndexOutOfBoundsException.
		connection.setRequestProperty("Content-Type", contentType);
		for (int i = 0; i < headers.length; i += 2)
			connection.setRequestProperty(headers[i], headers[i + 1]);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// For status 400 and above getInputStream throws, so the error stream is read to still get
		// the body.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		byte[] bytes = FileCopyUtils.copyToByteArray(in);
		// A missing content type prints as null; lowercasing turns charset=UTF-8 into
		// charset=utf-8, so the expected strings don't depend on the server's casing.
		return String.valueOf(connection.getContentType()).toLowerCase() + "|" + new String(bytes, "UTF-8");
	}

	static final String FORM = "application/x-www-form-urlencoded";
	static final String JSON = "application/json;charset=UTF-8";

	@Test
	public void bindInterceptorFillsModelFieldsFromParametersJsonOrAnUpload() throws Exception {
		// The expected IP is the first address in x-forwarded-for; the name is percent-encoded
		// UTF-8 and must decode to the same character as in the JSON case.
		assertEquals("text/html;charset=utf-8|李|李/30|2/5|null|10.0.0.7",
				post("/bind.do", FORM, "name=%E6%9D%8E&age=30&page=2&rows=5", "x-forwarded-for", "10.0.0.7, 10.0.0.1"));
		// Without a forwarding header the IP comes from the socket, here 127.0.0.1.
		assertEquals("text/html;charset=utf-8|李|李/30|2/5|null|127.0.0.1", post("/bind.do", JSON, "{\"name\":\"李\",\"age\":30,\"page\":2,\"rows\":5}"));
		// Boundary XyZ with one text part and one file part; lines end in CRLF, as multipart
		// requires.
		String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nLi\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\nhello file\r\n--XyZ--\r\n";
		// Fields absent from the multipart body keep their defaults: age null, page 1, rows 10000.
		assertEquals("text/html;charset=utf-8|Li|Li/null|1/10000|note.txt:text/plain:hello file|127.0.0.1",
				post("/bind.do", "multipart/form-data; boundary=XyZ", multipart));
	}

	@Test
	public void resultsWriteJsonOrTextAsTheirTypeSays() throws Exception {
		// The JSON result escapes <, >, & and / and writes the Date in the action's pattern; every
		// result here is expected as text/html.
		assertEquals("text/html;charset=utf-8|{\"when\":\"2024-05-06 07:08:09\",\"note\":\"\\u003cb\\u003e\\u0026\\u003c\\/b\\u003e\"}",
				post("/data.do", FORM, ""));
		assertEquals("text/html;charset=utf-8|x<y", post("/dataValue.do", FORM, ""));
		// The same value as /dataValue.do, now written as a JSON string with < escaped.
		assertEquals("text/html;charset=utf-8|\"x\\u003cy\"", post("/json.do", FORM, ""));
		assertEquals("text/html;charset=utf-8|<p>done</p>", post("/text.do", FORM, ""));
	}

	@Test
	public void requestDataBinderReadsParametersOrTheJsonBody() throws Exception {
		// a form content type shares letters with application/json but does not contain it
		assertEquals("Li", post("/binder?param", FORM, "name=Li").split("\\|")[1]);
		// With a JSON content type the name comes from the body instead of the parameters.
		assertEquals("Li", post("/binder?param", JSON, "{\"name\":\"Li\"}").split("\\|")[1]);
		assertEquals("Li/30", post("/binder?bean", FORM, "name=Li&age=30").split("\\|")[1]);
		assertEquals("Li/30", post("/binder?bean", JSON, "{\"name\":\"Li\",\"age\":30}").split("\\|")[1]);
		assertEquals("Li", post("/binder?map", FORM, "name=Li").split("\\|")[1]);
	}
}
