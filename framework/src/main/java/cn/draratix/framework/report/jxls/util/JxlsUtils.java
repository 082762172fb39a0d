/*
 * Fills an Excel template with data through jXLS and writes the workbook to a stream, taking the
 * template either as an open stream or as a resource location.
 */
package cn.draratix.framework.report.jxls.util;

import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.ReflectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import net.sf.jxls.transformer.XLSTransformer;

import org.springframework.core.io.Resource;

public class JxlsUtils {

    private static final XLSTransformer transformer = new XLSTransformer();

    public static void toExcel(Object data, InputStream inputStream, OutputStream outputStream) throws Exception {
        // A Map is used as the template's data directly; any other object is first turned into a
        // Map by ReflectUtils.getFieldValue.
        Map dataMap = data instanceof Map ? (Map) data : ReflectUtils.getFieldValue(data);
        transformer.transformXLS(inputStream, dataMap).write(outputStream);
        // The output stream is flushed but not closed, so the caller still owns it.
        outputStream.flush();
    }

    public static void toExcel(Object data, String location, OutputStream outputStream) throws Exception {
        Resource resource = IOUtils.loadOneResource(location);
        // A location that resolves to no resource fails with an IOException that names the
        // location.
        if (resource == null) {
            throw new IOException("未能找到资源：" + location);
        }
        InputStream inputStream = null;
        try {
            inputStream = resource.getInputStream();
            toExcel(data, inputStream, outputStream);

        } finally {
            // The template stream opened here is closed here, even when the fill fails.
            IOUtils.close(inputStream);
        }
    }

}
