/*
 * Carries the settings for one Jasper report export: either a single JasperParam or a list of
 * them, the stream the result is written to, and the output type. Type starts as PDF, so callers
 * that never call setType get PDF output.
 */
package cn.draratix.framework.report.jasper.vo;

import cn.draratix.framework.report.jasper.util.JasperConstant;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

public class JasperOut implements Serializable {

	private static final long serialVersionUID = -1735110680545625012L;

	protected JasperParam jasperParam;
	protected List<JasperParam> jasperParamList;
	/**
	 * Not closed by this class; whoever supplies the stream keeps ownership of it.
	 */
	protected OutputStream out;
	protected JasperConstant.TYPE type = JasperConstant.TYPE.PDF;

	public JasperParam getJasperParam() {
		return jasperParam;
	}

	public List<JasperParam> getJasperParamList() {
		return jasperParamList;
	}

	public OutputStream getOut() {
		return out;
	}

	public JasperConstant.TYPE getType() {
		return type;
	}

	public void setJasperParam(JasperParam jasperParam) {
		this.jasperParam = jasperParam;
	}

	public void setJasperParamList(List<JasperParam> jasperParamList) {
		this.jasperParamList = jasperParamList;
	}

	public void setOut(OutputStream out) {
		this.out = out;
	}

	public void setType(JasperConstant.TYPE type) {
		this.type = type;
	}

}
