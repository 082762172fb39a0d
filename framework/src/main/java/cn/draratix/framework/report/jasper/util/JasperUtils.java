/*
 * Fills compiled Jasper reports and exports them as PDF. create takes either the parameter list or
 * the single parameter from a JasperOut. getJasperPrint fills each template with its parameters
 * and a data source picked by runtime type. createPDF then exports all resulting prints to one
 * output stream.
 */
package cn.draratix.framework.report.jasper.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.ContainerUtils;
import cn.draratix.framework.report.jasper.vo.JasperOut;
import cn.draratix.framework.report.jasper.vo.JasperParam;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

public class JasperUtils {

    public static void create(JasperOut jasperOut) throws Exception {
        // PDF is the only type handled. A non-empty parameter list takes priority over the single
        // JasperParam.
        switch (jasperOut.getType()){
            case PDF:
                if(CheckUtils.isNotEmpty(jasperOut.getJasperParamList())){
                    createPDF(jasperOut.getOut(),getJasperPrint(jasperOut.getJasperParamList()));
                }else {
                    createPDF(jasperOut.getOut(),getJasperPrint(jasperOut.getJasperParam()));
                }
                break;
        }
    }

    public static void createPDF(OutputStream outputStream,List<JasperPrint> jasperPrintList) throws Exception{
        createPDF(outputStream,ContainerUtils.toArray(jasperPrintList,JasperPrint.class));
    }
    /**
     * Each print becomes one exporter input item, so several prints are exported one after another
     * into a single PDF on the stream.
     */
    public static void createPDF(OutputStream outputStream,JasperPrint... jasperPrints) throws Exception{
        List<net.sf.jasperreports.export.ExporterInputItem> exporterInputItems=new ArrayList<net.sf.jasperreports.export.ExporterInputItem>();
        for (JasperPrint jasperPrint: jasperPrints){
            exporterInputItems.add(new net.sf.jasperreports.export.SimpleExporterInputItem(jasperPrint));
        }
        net.sf.jasperreports.export.SimplePdfExporterConfiguration simplePdfExporterConfiguration=
                    new net.sf.jasperreports.export.SimplePdfExporterConfiguration();
        JRPdfExporter exporter = new JRPdfExporter();
        exporter.setConfiguration(simplePdfExporterConfiguration);
        exporter.setExporterInput(new SimpleExporterInput(exporterInputItems));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(outputStream));
        exporter.exportReport();
    }

    public static List<JasperPrint> getJasperPrint(List<JasperParam> jasperParamList) throws Exception{
        List<JasperPrint> result=new ArrayList<JasperPrint>();
        for(JasperParam jasperParam:jasperParamList){
            result.add(getJasperPrint(jasperParam));
        }
        return result;
    }

    /**
     * The data source is chosen by runtime type. An empty value fills the report with a
     * JREmptyDataSource, a List becomes a JRMapCollectionDataSource, and a JRDataSource is used as
     * is. Any other type falls through and null is returned.
     */
    public static JasperPrint getJasperPrint(JasperParam jasperParam) throws Exception{
        String jasperPath=jasperParam.getJasperPath();
        Map params=jasperParam.getParams();
        Object dataSource=jasperParam.getDataSource();
        JasperPrint result=null;
        if(CheckUtils.isEmpty(dataSource)){
            result=JasperUtils.getJasperPrint(jasperPath,params);
        }else if(dataSource instanceof List){
            result=JasperUtils.getJasperPrint(jasperPath,params,(List) dataSource);
        }else if(dataSource instanceof JRDataSource){
            result=JasperUtils.getJasperPrint(jasperPath,params,(JRDataSource) dataSource);
        }
        return result;
    }

    /**
     * JREmptyDataSource supplies one record with no fields, so the report renders once from its
     * parameters alone.
     */
    public static JasperPrint getJasperPrint(String jasperPath,Map params) throws Exception{
        return JasperUtils.getJasperPrint(jasperPath,params,new JREmptyDataSource());
    }
    /**
     * An empty list takes the same path as no data source at all rather than filling a report with
     * zero records. A non-empty list must hold maps, one per record.
     */
    public static JasperPrint getJasperPrint(String jasperPath,Map params,List dataSource) throws Exception{
        return CheckUtils.isEmpty(dataSource)?JasperUtils.getJasperPrint(jasperPath,params):
                JasperUtils.getJasperPrint(jasperPath,params,new JRMapCollectionDataSource(dataSource));
    }
    public static JasperPrint getJasperPrint(String jasperPath,Map params,JRDataSource dataSource) throws Exception{
        // jasperPath names a compiled report file, which fillReport loads and fills with the
        // parameters and records.
        return JasperFillManager.fillReport(jasperPath,params,dataSource);
    }
}
