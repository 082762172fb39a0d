/*
 * Places a payment order through WxPaymentServiceImpl against a local WxPayServer that knows one
 * app id, merchant id and key. The tests then check both the reply and what was sent. The server
 * keeps the last request as a map, which shows that local-only fields never leave the client and
 * that a rejected order sends nothing. The JS-side signatures are recomputed here and compared
 * with the result. One is SHA-1 over the ticket, nonce, timestamp and page URL; the other is the
 * server's own sign over the jsapi map.
 */
package cn.draratix.framework.weixin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.draratix.framework.weixin.payment.protocol.PayParam;
import cn.draratix.framework.weixin.payment.protocol.PayResult;
import cn.draratix.framework.weixin.payment.service.impl.WxPaymentServiceImpl;
import cn.draratix.framework.weixin.payment.util.WxPaymentConstant;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.WxPayServer;

public class WxPaymentTest {

	static WxPayServer wx;

	@BeforeClass
	public static void start() throws Exception {
		wx = new WxPayServer("wx8888888888888888", "1900000109", "192006250b4c09247ec02edce69f6a2d");
		// read once, when WxPaymentConstant is first used
		System.setProperty("weixin.pay.url", wx.url());
	}

	@AfterClass
	public static void stop() {
		wx.close();
		// Cleared after the class; WxPaymentConstant keeps whatever value it already read.
		System.clearProperty("weixin.pay.url");
	}

	/**
	 * A complete order; key, pageUrl and jsapiTicket feed only the local signatures and must not
	 * appear in the request.
	 */
	static PayParam order() {
		PayParam param = new PayParam();
		param.setAppid("wx8888888888888888");
		param.setMch_id("1900000109");
		param.setKey("192006250b4c09247ec02edce69f6a2d");
		param.setBody("会员卡充值");
		param.setOut_trade_no("20240101000001");
		param.setTotal_fee(1);
		param.setSpbill_create_ip("10.0.0.8");
		param.setNotify_url("http://127.0.0.1/pay/notify");
		param.setTrade_type(WxPaymentConstant.TradeType.GZH.id);
		param.setOpenid("oUpF8uMuAJO_M2pxb1Q9zNjWeS6o");
		param.setPageUrl("http://127.0.0.1/shop/pay.html?order=1");
		param.setJsapiTicket("sM4AOVdWfPE4DxkXGEs8VMCPGGVi4C3VM0P37wVUCFvkVAy_90u5h9nbSlYy3-Sl-HhTdfl2fzFy1AOcHKP7qg");
		return param;
	}

	@Test
	public void payPlacesASignedOrderAndSignsTheJsapiCall() throws Exception {
		PayParam param = order();
		PayResult result = new WxPaymentServiceImpl().pay(param);
		// the stand-in checked the request signature: a wrong one answers FAIL without a prepay_id
		assertEquals("SUCCESS", result.getReturn_code());
		assertEquals("SUCCESS", result.getResult_code());
		assertNotNull(result.getPrepay_id());
		// None of these three properties may reach the server.
		assertFalse(wx.lastRequest().containsKey("key") || wx.lastRequest().containsKey("pageUrl") || wx.lastRequest().containsKey("jsapiTicket"));

		// The page signature is the hex SHA-1 of jsapi_ticket, noncestr, timestamp and url joined
		// as key=value pairs with &, in this order.
		assertEquals(hex("SHA-1", "jsapi_ticket=" + param.getJsapiTicket() + "&noncestr=" + result.getNonce_str() + "&timestamp="
				+ result.getTimeStamp() + "&url=" + param.getPageUrl()), result.getSignature());
		Map<String, String> jsapi = new HashMap<String, String>();
		jsapi.put("appId", "wx8888888888888888");
		jsapi.put("nonceStr", result.getNonce_str());
		// package wraps the prepay id, and signType MD5 is itself among the signed values; the
		// server's sign over this map must equal paySign.
		jsapi.put("package", "prepay_id=" + result.getPrepay_id());
		jsapi.put("signType", "MD5");
		jsapi.put("timeStamp", result.getTimeStamp());
		assertEquals(wx.sign(jsapi), result.getPaySign());
	}

	@Test
	public void anOrderWithoutARequiredFieldIsNotSent() throws Exception {
		PayParam param = order();
		param.setNotify_url(null);
		// Snapshot of the last recorded request, to prove afterwards that pay never reached the
		// server.
		Map<String, String> before = wx.lastRequest();
		try {
			new WxPaymentServiceImpl().pay(param);
			fail();
		} catch (IllegalArgumentException e) {
			// The validation message names the missing field and is thrown before any request goes
			// out.
			assertEquals("参数notify_url(通知地址)不能为空！", e.getMessage());
		}
		assertEquals(before, wx.lastRequest());
	}

	static String hex(String algorithm, String text) throws Exception {
		// %040x pads to 40 hex digits, the length of a 20-byte SHA-1 digest, keeping leading
		// zeros; signum 1 keeps the digest non-negative.
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))));
	}
}
