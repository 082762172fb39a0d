/*
 * Sends verification codes as configured in sms/sms-test.xml through two local gateway servers,
 * one per supplier. It then checks which server recorded the message and what balances the
 * supporters report. The context is built in @Before, before each test's gateways call sets
 * emay.api.base and youyi.soap.url. The test therefore relies on those properties being read when
 * a message is sent, not when the beans are created.
 */
package cn.draratix.framework.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.draratix.framework.sms.support.yimei.YiMeiSmsSupporter;
import cn.draratix.framework.sms.support.youyi.YouYiSmsSupporter;
import cn.draratix.framework.sms.util.SmsUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.server.EmaySmsServer;
import stubs.server.UegateServer;

public class SmsCodeTest {

	/**
	 * The message sent for a code; %s takes the code, and the servers' records are compared
	 * against this text once formatted.
	 */
	static final String TEXT = "尊敬的用户，您的短信验证码是：%s，请在15分钟内提交验证码，切勿将验证码泄露于他人【示例平台】";

	ClassPathXmlApplicationContext context;
	EmaySmsServer emay;
	UegateServer uegate;

	/**
	 * Each test picks the starting balances; in the first test a single message takes the YiMei
	 * balance from 10 to 9.9.
	 */
	void gateways(double emayBalance, int uegateBalance) throws Exception {
		emay = new EmaySmsServer("6SDK-EMY-6688-TEST", "emay-key", emayBalance);
		uegate = new UegateServer("yy-app", "yy-secret", "1069000", uegateBalance);
		System.setProperty("emay.api.base", emay.base());
		System.setProperty("youyi.soap.url", uegate.url());
	}

	@Before
	public void wire() {
		context = new ClassPathXmlApplicationContext("sms/sms-test.xml");
	}

	@After
	public void stop() {
		context.close();
		emay.close();
		uegate.close();
		// Cleared so that later tests don't pick up these servers' addresses.
		System.clearProperty("emay.api.base");
		System.clearProperty("youyi.soap.url");
	}

	@Test
	public void sendsTheCodeThroughTheFirstSupplierAndReadsBalances() throws Exception {
		gateways(10, 400);
		assertTrue(SmsUtils.sendCode("13800000000", "4821"));
		assertEquals(Collections.singletonList("13800000000:" + String.format(TEXT, "4821")), emay.sent());
		assertTrue(uegate.sent().isEmpty());
		// The 1e-9 delta absorbs floating-point error in 10 − 0.1.
		assertEquals(9.9, context.getBean(YiMeiSmsSupporter.class).getBalance(), 1e-9);
		assertEquals(5.0, context.getBean(YouYiSmsSupporter.class).getBalance(), 0);
	}

	@Test
	public void aSupplierErrorCodeFallsBackToTheNextSupplier() throws Exception {
		gateways(0, 400);
		// Emay answers 17 (no balance): YouYi sends it
		assertTrue(SmsUtils.sendCode("13800000000", "1111"));
		assertEquals(Arrays.asList("13800000000:" + String.format(TEXT, "1111")), uegate.sent());
		// Emay answers 307, YouYi -2 (both refuse the number): not sent
		assertFalse(SmsUtils.sendCode("2380000000", "2222"));
		// The refused number has only 10 digits; sendCode gave false for it without throwing, and
		// emay recorded nothing in either send of this test.
		assertTrue(emay.sent().isEmpty());
		// Only the first send's message reached uegate.
		assertEquals(1, uegate.sent().size());
	}
}
