/*
 * Specialises the Jasper service to PDF output. It fixes the type to PDF, so subclasses only
 * supply the JasperParam that names the template and holds its parameters and data.
 */
package cn.draratix.framework.report.jasper.service;

import cn.draratix.framework.report.jasper.util.JasperConstant;
import cn.draratix.framework.report.jasper.vo.JasperOut;
import cn.draratix.framework.report.jasper.vo.JasperParam;

public abstract class SimplePdfService<T> extends AbstractJasperService<T> {
    @Override
    public JasperOut getJasperOut(T t) throws Exception {
        JasperOut jasperOut=new JasperOut();
        jasperOut.setType(JasperConstant.TYPE.PDF);
        jasperOut.setJasperParam(getJasperParam(t));
        return jasperOut;
    }
    public abstract JasperParam getJasperParam(T t) throws Exception;
}
