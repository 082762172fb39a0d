/*
 * Spring factory bean that builds one ThriftClient in afterPropertiesSet and returns that same
 * instance on every lookup, so callers get both getService and changeUrl. Its properties and URL
 * selection match ThriftServiceFactoryBean, which exposes only the proxy.
 */
package cn.draratix.framework.rpc.thrift.transport;

import cn.draratix.framework.common.util.LogUtils;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ThriftClientFactoryBean implements FactoryBean<ThriftClient>, InitializingBean {

    protected String serverName;
    protected String service;
    protected String serviceName;
    private ThriftClient thriftClient;
    protected ThriftUrlManager thriftUrlManager;
    protected String url;
    protected String urlExp;

    public void afterPropertiesSet() throws Exception {
        LogUtils.info("init thriftHttpClient");
        // When a manager is set, the base URL is looked up by serverName and the url property is
        // ignored; binding lets ThriftUrlManager.changeUrl repoint this client later.
        if (thriftUrlManager != null) {
            thriftClient = new ThriftClient(service, serviceName, thriftUrlManager.getUrl(serverName), urlExp);
            thriftUrlManager.bindClient(serverName, thriftClient);
        } else {
            // An empty urlExp falls back to ThriftClient.DEFAULT_URL_EXP.
            thriftClient = new ThriftClient(service, serviceName, url, urlExp);
        }
    }

    @Override
    public ThriftClient getObject() throws Exception {
        // Null until afterPropertiesSet has run.
        return thriftClient;
    }

    @Override
    public Class<ThriftClient> getObjectType() {
        return ThriftClient.class;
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
