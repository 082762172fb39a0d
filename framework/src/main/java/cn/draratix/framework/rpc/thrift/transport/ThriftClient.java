/*
 * Builds a Thrift client proxy over HTTP for a named service, with the endpoint formed from a URL
 * template. Base URL and service name fill the template, the result opens a THttpClient transport,
 * and ThriftUtils wraps that in a compact-protocol client; changeUrl later repoints the same
 * transport without rebuilding the proxy.
 */
package cn.draratix.framework.rpc.thrift.transport;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.rpc.thrift.util.ThriftUtils;

import java.lang.reflect.Field;
import java.net.URL;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.THttpClient;

public class ThriftClient {

    /**
     * With base URL "base" and service name "user" this yields "base?name=user".
     */
    public static final String DEFAULT_URL_EXP = "#url#?name=#serviceName#";

    protected Object client;
    protected THttpClient transport;
    protected String service;
    protected String serviceName;
    protected String url;
    protected String urlExp;
    protected String completeUrl;

    public ThriftClient(String service, String serviceName, String url, String urlExp) throws Exception {
        this.service = service;
        this.serviceName = serviceName;
        this.url = url;
        this.urlExp = urlExp;
        if (CheckUtils.isEmpty(this.urlExp)) {
            this.urlExp = DEFAULT_URL_EXP;
        }
        completeUrl = getUrl();
        init();
    }

    public void changeUrl(String url) throws Exception {
        this.url = url;
        completeUrl = getUrl();
        // Depends on THttpClient holding its endpoint in a private field named url_; writing it
        // reflectively keeps the existing proxy usable.
        Field field = transport.getClass().getDeclaredField("url_");
        field.setAccessible(true);
        field.set(transport, new URL(completeUrl));
    }

    public <T> T getService() {
        return (T) client;
    }

    protected String getUrl() {
        // String.replace throws NullPointerException for a null replacement, so url and
        // serviceName must be non-null.
        return this.urlExp.replace("#url#", url).replace("#serviceName#", serviceName);
    }

    protected void init() throws Exception {
        transport = new THttpClient(completeUrl);
        client = ThriftUtils.getClient(service, new TCompactProtocol(transport));
    }
}
