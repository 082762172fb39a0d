/*
 * Instantiates the Client and Processor classes nested in a generated service class by reflection,
 * so the service is chosen by a string.
 */
package cn.draratix.framework.rpc.thrift.util;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;

/**
 * Builds the nested classes of a Thrift-generated service class by name.
 */
public class ThriftUtils {

    /**
     * new service$Client(protocol)
     */
    public static Object getClient(String service, TProtocol protocol) throws Exception {
        // service must be the binary class name, so "a.b.Hello" gives "a.b.Hello$Client"; lookup
        // and construction errors propagate.
        return Class.forName(service + "$Client").getConstructor(TProtocol.class).newInstance(protocol);
    }

    /**
     * new service$Processor(serviceImpl), serviceImpl implementing service$Iface
     */
    public static TProcessor getProcessor(String service, Object serviceImpl) throws Exception {
        Class<?> iface = Class.forName(service + "$Iface");
        return (TProcessor) Class.forName(service + "$Processor").getConstructor(iface).newInstance(serviceImpl);
    }
}
