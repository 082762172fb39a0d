/*
 * Serves Thrift calls through servlets: the constructor builds a processor for the named service
 * and implementation, and each doProcess call reads one request body and writes the reply to the
 * response. Both directions use the compact protocol, matching the protocol ThriftClient uses, so
 * changing one side alone breaks calls.
 */
package cn.draratix.framework.rpc.thrift.server;

import cn.draratix.framework.rpc.thrift.util.ThriftUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;

public class ThriftServer {

    protected TProcessor processor;
    protected TProtocolFactory protocolFactory;
    protected String service;
    protected Object serviceImpl;

    public ThriftServer(String service, Object serviceImpl) throws Exception {
        this.service = service;
        this.serviceImpl = serviceImpl;
        init();
    }

    public void doProcess(HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setContentType("application/x-thrift");
        OutputStream out = response.getOutputStream();
        // One transport joins the request input and the response output, so the same protocol
        // object serves as both input and output protocol.
        TProtocol protocol = protocolFactory.getProtocol(new TIOStreamTransport(request.getInputStream(), out));
        processor.process(protocol, protocol);
        out.flush();
    }

    protected void init() throws Exception {
        processor = ThriftUtils.getProcessor(service, serviceImpl);
        if (protocolFactory == null) {
            protocolFactory = new TCompactProtocol.Factory();
        }
    }
}
