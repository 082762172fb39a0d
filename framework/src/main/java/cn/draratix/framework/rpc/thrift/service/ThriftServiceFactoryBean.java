/*
 * Spring factory bean that exposes a Thrift client proxy rather than the ThriftClient itself,
 * built once in afterPropertiesSet. The base URL comes from a ThriftUrlManager by serverName when
 * one is set, and the client is then registered with it so later URL changes reach the proxy;
 * otherwise the url property is used as is.
 */
package cn.draratix.framework.rpc.thrift.service;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.rpc.thrift.transport.ThriftClient;
import cn.draratix.framework.rpc.thrift.transport.ThriftUrlManager;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ThriftServiceFactoryBean implements FactoryBean<Object>, InitializingBean {

    protected String serverName;
    private String service;
    protected String serviceName;
    private Object serviceProxy;
    protected ThriftUrlManager thriftUrlManager;
    protected String url;
    protected String urlExp;

    public void afterPropertiesSet() throws Exception {
        LogUtils.info("init thriftHttpService");
        ThriftClient client;
        // With a manager, the url property is ignored; a serverName missing from the manager gives
        // a null base URL, and ThriftClient then fails with a NullPointerException while building
        // its URL.
        if (thriftUrlManager != null) {
            client = new ThriftClient(service, serviceName, thriftUrlManager.getUrl(serverName), urlExp);
            thriftUrlManager.bindClient(serverName, client);
        } else {
            client = new ThriftClient(service, serviceName, url, urlExp);
        }
        serviceProxy = client.getService();
    }

    @Override
    public Object getObject() throws Exception {
        return serviceProxy;
    }

    @Override
    public Class<?> getObjectType() {
        // Object.class, since the proxy's type depends on the service property.
        return Object.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setThriftUrlManager(ThriftUrlManager thriftUrlManager) {
        this.thriftUrlManager = thriftUrlManager;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlExp(String urlExp) {
        this.urlExp = urlExp;
    }

}
