/*
 * Spring factory bean that builds a single ThriftServer from the service and serviceImpl
 * properties once they are set, and hands that same instance out on every lookup.
 */
package cn.draratix.framework.rpc.thrift.server;

import cn.draratix.framework.common.util.LogUtils;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ThriftServerFactoryBean implements FactoryBean<ThriftServer>, InitializingBean {

    protected String service;
    protected Object serviceImpl;

    private ThriftServer thriftHttpServer;

    public void afterPropertiesSet() throws Exception {
        LogUtils.info("init thriftHttpServer");
        // An exception from building the processor propagates out of here and aborts creation of
        // the bean.
        thriftHttpServer = new ThriftServer(service, serviceImpl);
    }

    @Override
    public ThriftServer getObject() throws Exception {
        // Null until afterPropertiesSet has run.
        return thriftHttpServer;
    }

    @Override
    public Class<ThriftServer> getObjectType() {
        return ThriftServer.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setServiceImpl(Object serviceImpl) {
        this.serviceImpl = serviceImpl;
    }

}
