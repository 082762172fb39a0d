/*
 * Runs two Thrift endpoints in one Jetty server. Each endpoint is a servlet that hands the request
 * to a ThriftServer from ThriftServerFactoryBean. The test calls them through the proxy from
 * ThriftServiceFactoryBean and through the client from ThriftClientFactoryBean. Both client-side
 * beans resolve the server name site through one shared ThriftUrlManager, so a single changeUrl
 * should move both to the second endpoint without rebuilding them. Each implementation prefixes
 * its answer with a or b, which is how the assertions tell which endpoint answered.
 */
package cn.draratix.framework.rpc.thrift;

import static org.junit.Assert.assertEquals;

import cn.draratix.framework.rpc.thrift.server.ThriftServer;
import cn.draratix.framework.rpc.thrift.server.ThriftServerFactoryBean;
import cn.draratix.framework.rpc.thrift.service.ThriftServiceFactoryBean;
import cn.draratix.framework.rpc.thrift.transport.ThriftClientFactoryBean;
import cn.draratix.framework.rpc.thrift.transport.ThriftUrlManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class ThriftHttpTest {

	/** A web app's Thrift endpoint: the ThriftServer of the service named by ?name=. */
	static class ThriftServlet extends HttpServlet {
		/**
		 * Keyed by the name query parameter; the map built by hello holds only the key hello.
		 */
		final Map<String, ThriftServer> servers;

		ThriftServlet(Map<String, ThriftServer> servers) {
			this.servers = servers;
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			try {
				// A name missing from the map gives null here, and the resulting
				// NullPointerException is wrapped into a ServletException like any other failure.
				servers.get(request.getParameter("name")).doProcess(request, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	/**
	 * The anonymous implementation captures site, so each endpoint's answers carry their own
	 * prefix.
	 */
	static Map<String, ThriftServer> hello(final String site) throws Exception {
		ThriftServerFactoryBean bean = new ThriftServerFactoryBean();
		bean.setService(HelloService.class.getName());
		bean.setServiceImpl(new HelloService.Iface() {
			public String hello(String name) {
				return site + ": hello " + name;
			}
		});
		// Outside a Spring context nothing else calls afterPropertiesSet, so it must run before
		// getObject.
		bean.afterPropertiesSet();
		return Collections.singletonMap("hello", bean.getObject());
	}

	@Test
	public void clientsCallTheServiceOverHttpAndFollowAUrlChange() throws Exception {
		// Port 0 lets the OS pick a free port; the real port is read from the connector after
		// start.
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new ThriftServlet(hello("a"))), "/a/thrift");
		context.addServlet(new ServletHolder(new ThriftServlet(hello("b"))), "/b/thrift");
		jetty.setHandler(context);
		jetty.start();
		try {
			String base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
			ThriftUrlManager urls = new ThriftUrlManager();
			// The singleton map is copied into a HashMap, which, unlike the singleton, can be
			// modified.
			urls.setUrlMap(new HashMap<String, String>(Collections.singletonMap("site", base + "/a/thrift")));

			ThriftServiceFactoryBean serviceBean = new ThriftServiceFactoryBean();
			serviceBean.setServerName("site");
			serviceBean.setService(HelloService.class.getName());
			serviceBean.setServiceName("hello");
			serviceBean.setThriftUrlManager(urls);
			serviceBean.afterPropertiesSet();
			HelloService.Iface proxy = (HelloService.Iface) serviceBean.getObject();

			ThriftClientFactoryBean clientBean = new ThriftClientFactoryBean();
			clientBean.setServerName("site");
			clientBean.setService(HelloService.class.getName());
			clientBean.setServiceName("hello");
			clientBean.setThriftUrlManager(urls);
			clientBean.afterPropertiesSet();
			// The client bean's object is a wrapper whose getService is the Iface, while the
			// service bean's object is cast to the Iface directly.
			HelloService.Iface client = clientBean.getObject().getService();

			assertEquals("a: hello 李", proxy.hello("李"));
			assertEquals("a: hello Wang", client.hello("Wang"));
			// After this both callers must reach /b/thrift; the next two assertions fail if either
			// one kept the old URL.
			urls.changeUrl("site", base + "/b/thrift");
			assertEquals("b: hello 李", proxy.hello("李"));
			assertEquals("b: hello Wang", client.hello("Wang"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			jetty.stop();
		}
	}
}
