/*
 * Builds push requests and sends them through the Baidu push client. send(PushInfo) creates a
 * client, falling back to the default host when none is set. It then builds a single-device or
 * batch request whose JSON payload is shaped by device type, runs it, and passes the response to
 * an optional handler. The outcome is wrapped in a PushResult. Exceptions raised while building
 * the client or request escape to the caller, while those raised during the push or in the handler
 * come back as an error result.
 */
package cn.draratix.framework.push.baidu.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.JSONUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.push.baidu.handler.RequestHandler;
import cn.draratix.framework.push.baidu.handler.ResponseHandler;
import cn.draratix.framework.push.baidu.protocol.PushInfo;
import cn.draratix.framework.push.baidu.protocol.PushResponse;
import cn.draratix.framework.push.baidu.protocol.PushResult;

import com.baidu.yun.push.auth.PushKeyPair;
import com.baidu.yun.push.client.BaiduPushClient;
import com.baidu.yun.push.model.PushBatchUniMsgRequest;
import com.baidu.yun.push.model.PushMsgToSingleDeviceRequest;
import com.baidu.yun.push.model.PushRequest;

import java.util.HashMap;
import java.util.Map;

public class BaiduPushUtils {

    /**
     * A null handler is allowed; the response is then simply not handed on.
     */
    public static void dealResponse(PushResponse pushResponse, ResponseHandler responseHandler) {
        if(CheckUtils.isNoOneEmpty(pushResponse,responseHandler)){
            responseHandler.onHandle(pushResponse);
        }
    }

    public static BaiduPushClient getBaiduPushClient(PushInfo pushInfo) {
        return getBaiduPushClient(pushInfo.getApiKey(),pushInfo.getSecretKey(),pushInfo.getHost(),pushInfo.getRequestHandler());
    }
    public static BaiduPushClient getBaiduPushClient(String apiKey, String secretKey, String host, RequestHandler requestHandler ) {
        host=CheckUtils.isEmpty(host)?BaiduPushConstant.DEFAULT_HOST:host;
        BaiduPushClient pushClient = new BaiduPushClient(
                new PushKeyPair(apiKey, secretKey),host);
        // The request handler is optional; when present it is installed as the client's channel
        // log handler.
        if(requestHandler!=null)
            pushClient.setChannelLogHandler(requestHandler);
        return pushClient;
    }

    /**
     * For Android the payload gets an empty title, the text as description and, if params exist,
     * the params nested under custom_content. For IOS the text goes under aps.alert, and params
     * are merged at the top level, so a param named aps replaces the alert map. A null device type
     * throws in the switch.
     */
    public static String getMessage(PushInfo pushInfo) {
        Map message = null;
        switch (pushInfo.getDeviceType()){
            case Android:
            {
                message = new HashMap<>();
                message.put("title", "");
                message.put("description", pushInfo.getMessage());
                if(CheckUtils.isNotEmpty(pushInfo.getParams())){
                    message.put("custom_content", pushInfo.getParams());
                }
                break;
            }
            case IOS:
            {
                Map alert=new HashMap();
                alert.put("alert",pushInfo.getMessage());
                message = new HashMap<>();
                message.put("aps", alert);
                if(CheckUtils.isNotEmpty(pushInfo.getParams())){
                    message.putAll(pushInfo.getParams());
                }
                break;
            }

        }
        return JSONUtils.toString(message);
    }

    public static PushRequest getRequest(PushInfo pushInfo) {
        CheckUtils.checkNotNull(pushInfo,"%s非空！");
        // An expiry of 0 counts as unset. It is replaced by DEFAULT_MSGEXPIRES (18000) and written
        // back into the caller's PushInfo.
        if(pushInfo.getMsgExpires()==0)
            pushInfo.setMsgExpires(BaiduPushConstant.DEFAULT_MSGEXPIRES);

        PushRequest request=null;
        String message = getMessage(pushInfo);
        // msgType must be non-null, and deployStatus too on the single path, or reading .id
        // throws. Only single requests carry the deploy status. Batch requests split the channel
        // id, so "a,b" becomes {"a","b"}.
        if(pushInfo.isToSingle()) {
            request = new PushMsgToSingleDeviceRequest()
                    .addDeviceType(pushInfo.getDeviceType().type)
                    .addChannelId(pushInfo.getChannelId())
                    .addMessageType(pushInfo.getMsgType().id)
                    .addDeployStatus(pushInfo.getDeployStatus().id)
                    .addMsgExpires(pushInfo.getMsgExpires())
                    .addMessage(message);
        }else{
            request = new PushBatchUniMsgRequest()
                    .addDeviceType(pushInfo.getDeviceType().type)
                    .addChannelIds(pushInfo.getChannelId().split(","))
                    .addMessageType(pushInfo.getMsgType().id)
                    .addMsgExpires(pushInfo.getMsgExpires())
                    .addMessage(message);
        }
        return request;
    }

    public static PushResult send(PushInfo pushInfo){
        return send(getBaiduPushClient(pushInfo),getRequest(pushInfo),pushInfo.getResponseHandler());
    }
    public static PushResult send(BaiduPushClient baiduPushClient,PushRequest request,ResponseHandler responseHandler){

        PushResult pushResult=null;
        // do/while(false) runs the body exactly once.
        do{
            try {
                PushResponse pushResponse=null;
                // A request of any other type leaves pushResponse null, and that null is still
                // passed to dealResponse and PushResult.createSuccess.
                if(request instanceof PushMsgToSingleDeviceRequest) {
                    pushResponse=new PushResponse(baiduPushClient.pushMsgToSingleDevice((PushMsgToSingleDeviceRequest) request));
                } else if(request instanceof PushBatchUniMsgRequest) {
                    pushResponse=new PushResponse(baiduPushClient.pushBatchUniMsg((PushBatchUniMsgRequest) request));
                }

                dealResponse(pushResponse,responseHandler);
                pushResult=PushResult.createSuccess(pushResponse);

            } catch (Exception e) {
                LogUtils.error(e);
                pushResult=PushResult.createError(e);
            }
        }while (false);
        return pushResult;
    }

}
