/*
 * Sends push messages by handing each request to BaiduPushUtils. The second send packs its
 * separate arguments into a PushInfo and passes it to the first.
 */
package cn.draratix.framework.push.baidu.service.impl;

import cn.draratix.framework.push.baidu.protocol.PushInfo;
import cn.draratix.framework.push.baidu.protocol.PushResult;
import cn.draratix.framework.push.baidu.service.BaiduPushService;
import cn.draratix.framework.push.baidu.util.BaiduPushConstant;
import cn.draratix.framework.push.baidu.util.BaiduPushUtils;
import cn.draratix.framework.service.base.AbstractService;

import java.util.Map;

public class BaiduPushServiceImpl extends AbstractService implements BaiduPushService {
    @Override
    public PushResult send(PushInfo pushInfo) {
        return BaiduPushUtils.send(pushInfo);
    }

    @Override
    public PushResult send(String apiKey, String secretKey, BaiduPushConstant.DeviceType deviceType, String chanelId, String message, Map params) {
        PushInfo info=new PushInfo();
        info.setApiKey(apiKey);
        info.setSecretKey(secretKey);
        info.setDeviceType(deviceType);
        info.setChannelId(chanelId);
        info.setMessage(message);
        info.setParams(params);
        // A comma in the channel id turns this into a batch push, which BaiduPushUtils then splits
        // on commas. Without a comma, toSingle keeps its PushInfo value. A null chanelId throws a
        // NullPointerException here.
        if(chanelId.contains(","))
            info.setToSingle(false);
        return send(info);
    }
}
