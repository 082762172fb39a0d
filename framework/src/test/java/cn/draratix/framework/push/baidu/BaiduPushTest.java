/*
 * Drives BaiduPushServiceImpl against a local BaiduPushServer that accepts one API key pair and
 * three channel ids, then inspects the form each send posted to it. The server records every
 * request in order in its pushes list, so each check reads the last entry right after its send.
 * Errors the server reports are expected back as a PushResult whose flag is false, never as an
 * exception.
 */
package cn.draratix.framework.push.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.draratix.framework.push.baidu.build.BaiduPushDefaultConfig;
import cn.draratix.framework.push.baidu.protocol.PushInfo;
import cn.draratix.framework.push.baidu.protocol.PushResult;
import cn.draratix.framework.push.baidu.service.BaiduPushService;
import cn.draratix.framework.push.baidu.service.impl.BaiduPushServiceImpl;
import cn.draratix.framework.push.baidu.util.BaiduPushConstant;

import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import stubs.server.BaiduPushServer;

public class BaiduPushTest {

	static BaiduPushServer baidu;
	final BaiduPushService service = new BaiduPushServiceImpl();

	@BeforeClass
	public static void start() throws Exception {
		// The channel ids registered here are the only ones the server accepts; the failure test
		// relies on "9999" not being among them.
		baidu = new BaiduPushServer("ak_shop", "sk_shop", "3623456789012345678", "4623456789012345678", "5623456789012345678");
		BaiduPushDefaultConfig config = new BaiduPushDefaultConfig();
		config.setHost(baidu.host());
		// The config object is a local that is dropped after this method, so the host must reach
		// the service through afterPropertiesSet itself.
		config.afterPropertiesSet();
	}

	@AfterClass
	public static void stop() {
		baidu.close();
	}

	@Test
	public void sendsToOneDeviceOrABatch() throws Exception {
		PushResult single = service.send("ak_shop", "sk_shop", BaiduPushConstant.DeviceType.Android, "3623456789012345678", "预约已确认",
				Collections.singletonMap("orderId", "7"));
		assertTrue(single.getMessage(), single.isFlag());
		assertNotNull(single.getPushResponse().getMsgId());
		// Earlier sends stay in the list, because the server lives for the whole class, so only
		// the last entry belongs to this send.
		Map<String, String> form = baidu.pushes().get(baidu.pushes().size() - 1);
		assertEquals("3623456789012345678", form.get("channel_id"));
		assertEquals("3", form.get("device_type"));
		assertEquals("2", form.get("deploy_status"));
		// Parsed JsonNode trees are compared so key order and spacing don't matter; an Android
		// message carries an empty title and the extra map as custom_content.
		assertEquals(json("{\"title\":\"\",\"description\":\"预约已确认\",\"custom_content\":{\"orderId\":\"7\"}}"), json(form.get("msg")));

		PushInfo info = new PushInfo();
		info.setApiKey("ak_shop");
		info.setSecretKey("sk_shop");
		info.setDeviceType(BaiduPushConstant.DeviceType.IOS);
		// Two ids joined by a comma, with toSingle false, are expected to leave as a JSON array in
		// channel_ids.
		info.setChannelId("4623456789012345678,5623456789012345678");
		info.setToSingle(false);
		info.setMessage("新订单");
		PushResult batch = service.send(info);
		assertTrue(batch.getMessage(), batch.isFlag());
		form = baidu.pushes().get(baidu.pushes().size() - 1);
		assertEquals(json("[\"4623456789012345678\",\"5623456789012345678\"]"), json(form.get("channel_ids")));
		// For IOS the text becomes the alert of an aps object, with no title and no
		// custom_content.
		assertEquals(json("{\"aps\":{\"alert\":\"新订单\"}}"), json(form.get("msg")));
	}

	static JsonNode json(String text) throws Exception {
		return new ObjectMapper().readTree(text);
	}

	@Test
	public void serverErrorsComeBackAsAFailedResult() {
		// An unregistered channel with a null custom map; the code in the message is the one the
		// server answered with.
		PushResult unbound = service.send("ak_shop", "sk_shop", BaiduPushConstant.DeviceType.Android, "9999", "x", null);
		assertFalse(unbound.isFlag());
		assertTrue(unbound.getMessage(), unbound.getMessage().contains("code=30608"));
		// The same call with a wrong secret key gets a different server code.
		PushResult badKey = service.send("ak_shop", "wrong", BaiduPushConstant.DeviceType.Android, "3623456789012345678", "x", null);
		assertFalse(badKey.isFlag());
		assertTrue(badKey.getMessage(), badKey.getMessage().contains("code=30603"));
	}
}
