/*
 * Drives PaymentServiceImpl and the webhook servlets against a local Ping++ gateway stub and a
 * Jetty server on a free port. Setup, run once per class, points the API base at the stub through
 * a system property and generates an RSA key pair. It writes the public half to a file for
 * ConfigManagerFactory and registers the app and secret key under the name default. Payments and
 * refunds are checked against the stub's records in fen. For webhooks, the stub signs and posts
 * events, and the servlets record what they dispatch in a shared list that is cleared before each
 * test.
 */
package cn.draratix.framework.payment.pingpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draratix.framework.payment.pingpp.manager.ConfigManagerFactory;
import cn.draratix.framework.payment.pingpp.param.ChargeParam;
import cn.draratix.framework.payment.pingpp.param.RefundParam;
import cn.draratix.framework.payment.pingpp.service.PaymentService;
import cn.draratix.framework.payment.pingpp.service.impl.PaymentServiceImpl;
import cn.draratix.framework.payment.pingpp.servlet.AbstractChargeServlet;
import cn.draratix.framework.payment.pingpp.servlet.AbstractRefundServlet;

import com.pingplusplus.model.Charge;
import com.pingplusplus.model.Event;
import com.pingplusplus.model.Refund;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.server.PingppServer;

public class PingppPaymentTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** What the webhook servlets were handed. */
	static final List<String> received = new CopyOnWriteArrayList<String>();

	/**
	 * Jetty creates this servlet from its class, so it must be public and static with a
	 * no-argument constructor. It records the event type and the charge id.
	 */
	public static class ChargeServlet extends AbstractChargeServlet {
		@Override
		protected void doProcess(Charge charge, Event event) {
			received.add(event.getType() + " " + charge.getId());
		}
	}

	/**
	 * Like ChargeServlet, but records the event type and the refund id.
	 */
	public static class RefundServlet extends AbstractRefundServlet {
		@Override
		protected void doProcess(Refund refund, Event event) {
			received.add(event.getType() + " " + refund.getId());
		}
	}

	static PingppServer pingpp;
	static KeyPair keys;
	static Server jetty;
	static String webhooks;
	/**
	 * Built directly rather than from a context. The configuration it depends on is set up once in
	 * start.
	 */
	final PaymentService service = new PaymentServiceImpl();

	@BeforeClass
	public static void start() throws Exception {
		pingpp = new PingppServer("sk_test_shop", "app_shop");
		// Points the client at the stub; stop clears the property again.
		System.setProperty("pingpp.api.base", pingpp.base());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 2048-bit keys. The stub signs events with the private half, and the servlets check them
		// against the public half in the file.
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		// the key file holds the Base64 body only, in lines, as the platform hands it out
		File key = folder.newFile("pingpp_pulibc_key.pub");
		FileOutputStream out = new FileOutputStream(key);
		// The MIME encoder writes 76-character lines separated by CRLF, so key loading is tested
		// on that form.
		out.write(Base64.getMimeEncoder().encode(keys.getPublic().getEncoded()));
		out.close();
		ConfigManagerFactory factory = new ConfigManagerFactory();
		factory.setAppIdMap(Collections.singletonMap("default", "app_shop"));
		factory.setApiKeyMap(Collections.singletonMap("default", "sk_test_shop"));
		factory.setPublicKey("file:" + key.getPath());
		// Called by hand because no container manages this factory, so its setup step still has to
		// run.
		factory.afterPropertiesSet();

		// Port 0 lets the system choose a free port. The real port is read back after start.
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ChargeServlet.class, "/webhooks/charge");
		context.addServlet(RefundServlet.class, "/webhooks/refund");
		jetty.setHandler(context);
		jetty.start();
		// Read only after start, when the connector has bound its port.
		webhooks = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/webhooks/";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		pingpp.close();
		System.clearProperty("pingpp.api.base");
	}

	@Before
	public void clear() {
		// received is static, so it is emptied before each test to hold only that test's
		// dispatches.
		received.clear();
	}

	/**
	 * Builds a complete charge for an amount in yuan. The amount is given as text so BigDecimal
	 * keeps it exact, and nanoTime makes each order number unique.
	 */
	static ChargeParam charge(String yuan) {
		ChargeParam param = new ChargeParam();
		param.setAmount(new BigDecimal(yuan));
		param.setChannel("alipay");
		param.setClientIp("10.0.0.8");
		param.setDescription("会员卡充值");
		param.setOrderNo("NO" + System.nanoTime());
		param.setTitle("充值");
		return param;
	}

	static RefundParam refund(String chargeId, String yuan) {
		RefundParam param = new RefundParam();
		param.setChargeId(chargeId);
		param.setDescription("退款");
		// A null amount is passed on as null. The first test uses this to refund what is left.
		param.setAmount(yuan == null ? null : new BigDecimal(yuan));
		return param;
	}

	@Test
	public void paysQueriesAndRefundsInFenWithTheDefaultAppAndCurrency() throws Exception {
		Charge charge = service.pay(charge("12.34"));
		// 12.34 yuan is sent as 1234 fen. The app comes from the default app id, and the currency
		// defaults to cny.
		assertEquals(1234, pingpp.get(charge.getId()).get("amount"));
		assertEquals("app_shop", pingpp.get(charge.getId()).get("app"));
		assertEquals("cny", pingpp.get(charge.getId()).get("currency"));
		assertEquals(charge.getId(), service.queryCharge(charge.getId()).getId());

		// The stub is told the charge succeeded before any refund is asked for.
		pingpp.markSucceeded(charge.getId());
		Refund part = service.refund(refund(charge.getId(), "2.5"));
		// 2.5 yuan gives 250 fen.
		assertEquals(250, pingpp.get(part.getId()).get("amount"));
		assertEquals(part.getId(), service.queryRefund(charge.getId(), part.getId()).getId());
		// no amount: the gateway refunds what is left
		Refund rest = service.refund(refund(charge.getId(), null));
		// 1234 minus 250 leaves 984 fen.
		assertEquals(984, pingpp.get(rest.getId()).get("amount"));
	}

	@Test
	public void aMissingRequiredFieldStopsThePayment() throws Exception {
		ChargeParam param = charge("1");
		// An empty order number is refused with the service's own message.
		param.setOrderNo("");
		try {
			service.pay(param);
			fail();
		} catch (Exception e) {
			assertEquals("订单号不能为空", e.getMessage());
		}
	}

	@Test
	public void webhookServletsVerifyTheSignedEventAndDispatchIt() throws Exception {
		String chargeId = service.pay(charge("3")).getId();
		pingpp.markSucceeded(chargeId);
		// the event body is indented JSON: its line breaks are part of what was signed
		assertEquals(200, pingpp.notify(webhooks + "charge", "charge.succeeded", chargeId, keys.getPrivate()));
		String refundId = service.refund(refund(chargeId, "1")).getId();
		pingpp.markSucceeded(refundId);
		assertEquals(200, pingpp.notify(webhooks + "refund", "refund.succeeded", refundId, keys.getPrivate()));
		// Each servlet dispatched exactly its own event, in the order the events were posted.
		assertEquals(Arrays.asList("charge.succeeded " + chargeId, "refund.succeeded " + refundId), received);
	}

	@Test
	public void webhooksAnswer500ToAForeignSignatureOrAnotherEventType() throws Exception {
		String chargeId = service.pay(charge("3")).getId();
		pingpp.markSucceeded(chargeId);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// Signed with a key other than the one in the file, so verification fails and the servlet
		// answers 500.
		assertEquals(500, pingpp.notify(webhooks + "charge", "charge.succeeded", chargeId, generator.generateKeyPair().getPrivate()));
		// A correctly signed charge event sent to the refund servlet is also refused with 500.
		assertEquals(500, pingpp.notify(webhooks + "refund", "charge.succeeded", chargeId, keys.getPrivate()));
		// Neither refused event reached doProcess.
		assertTrue(received.isEmpty());
	}
}
