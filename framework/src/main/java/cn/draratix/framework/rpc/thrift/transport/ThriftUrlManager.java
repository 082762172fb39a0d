/*
 * Keeps base URLs by server name together with the ThriftClients built from them, so one changeUrl
 * call repoints every bound client. setUrlMap must run before clients bind, since it creates the
 * client lists.
 */
package cn.draratix.framework.rpc.thrift.transport;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThriftUrlManager {

    protected Map<String, String> urlMap = new HashMap<String, String>();
    protected Map<String, List<ThriftClient>> clientMap = new HashMap<String, List<ThriftClient>>();

    public void bindClient(String name, ThriftClient client) {
        // Names absent from the URL map are skipped without error, so such a client never receives
        // URL updates.
        if (clientMap.containsKey(name)) {
            clientMap.get(name).add(client);
        }
    }

    public void changeUrl(String name, String newUrl) {
        if (CheckUtils.has(urlMap, name) && !getUrl(name).equals(newUrl)) {
            urlMap.put(name, newUrl);
            for (ThriftClient client : clientMap.get(name)) {
                try {
                    client.changeUrl(newUrl);
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }
    }

    public String getUrl(String name) {
        return urlMap.get(name);
    }

    public void setUrlMap(Map<String, String> urlMap) {
        this.urlMap = urlMap;
        for (String key : urlMap.keySet()) {
            // Calling this again resets each listed name to an empty list, dropping clients
            // already bound under it.
            clientMap.put(key, new ArrayList<ThriftClient>());
        }
    }

}
