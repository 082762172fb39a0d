/*
 * Contract for rendering a report from an input object, either to a preset output or to a given
 * stream.
 */
package cn.draratix.framework.report.jasper.service;

import java.io.OutputStream;

public interface JasperService<T> {
    public void create(T t) throws Exception;
    public void create(T t, OutputStream outputStream) throws Exception;
}
