/*
 * Lists report output formats, each with a numeric id and its file suffix.
 */
package cn.draratix.framework.report.jasper.util;

public class JasperConstant {
    public static enum TYPE{
        PDF(0,"pdf");
        public final int id;
        public final String suffix;
        TYPE(int id,String suffix){
            this.id=id;
            this.suffix=suffix;
        }
    }
}
