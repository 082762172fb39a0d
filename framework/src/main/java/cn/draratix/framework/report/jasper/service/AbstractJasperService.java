/*
 * Base report service in which subclasses turn an input into a JasperOut via getJasperOut. Both
 * create methods pass that JasperOut to doOut, which renders it with JasperUtils.create.
 */
package cn.draratix.framework.report.jasper.service;

import cn.draratix.framework.report.jasper.util.JasperUtils;
import cn.draratix.framework.report.jasper.vo.JasperOut;
import cn.draratix.framework.service.base.AbstractService;

import java.io.OutputStream;

public abstract class AbstractJasperService<T> extends AbstractService implements JasperService<T> {
    @Override
    public void create(T t) throws Exception{
        doOut(getJasperOut(t));
    }
    @Override
    public void create(T t, OutputStream outputStream) throws Exception {
        JasperOut jasperOut = getJasperOut(t);
        // The caller's stream replaces any output the subclass set, whereas create(T) uses
        // whatever output getJasperOut left.
        jasperOut.setOut(outputStream);
        doOut(jasperOut);
    }

    public void doOut(JasperOut jasperOut) throws Exception {
        JasperUtils.create(jasperOut);
    }

    public abstract JasperOut getJasperOut(T t) throws Exception;
}
