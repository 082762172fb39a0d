/*
 * Describes one report to fill: the compiled report's file name, the parameter map handed to the
 * report, and a data source typed as Object so any kind of source can be stored. The static create
 * methods mirror the four constructors one to one and leave unset fields null.
 */
package cn.draratix.framework.report.jasper.vo;

import java.io.Serializable;
import java.util.Map;

public class JasperParam implements Serializable{

	private static final long serialVersionUID = 4508088062906197288L;

	/** 报表编译后的文件名称 **/
	protected String jasperPath;

	/** 报表中的参数 **/
	protected Map params;

	/** 数据源 **/
	protected Object dataSource;

	/**
	 * The no-argument form leaves all three fields null, to be filled through the setters.
	 */
	public JasperParam() {

	}

	public JasperParam(String jasperPath) {
		this.jasperPath = jasperPath;
	}

	public JasperParam(String jasperPath, Map params) {
		this.jasperPath = jasperPath;
		this.params = params;
	}

	public JasperParam(String jasperPath, Map params, Object dataSource) {
		this.jasperPath = jasperPath;
		this.params = params;
		this.dataSource = dataSource;
	}

	public static JasperParam create() {
		return new JasperParam();
	}

	public static JasperParam create(String jasperPath) {
		return new JasperParam(jasperPath);
	}

	public static JasperParam create(String jasperPath, Map params) {
		return new JasperParam(jasperPath, params);
	}

	public static JasperParam create(String jasperPath, Map params, Object dataSource) {
		return new JasperParam(jasperPath, params, dataSource);
	}

	public Object getDataSource() {
		return dataSource;
	}

	public String getJasperPath() {
		return jasperPath;
	}

	/**
	 * Raw Map, so keys and values are not type-checked; the map is stored as given, so later
	 * changes by the caller show up here.
	 */
	public Map getParams() {
		return params;
	}

	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	public void setJasperPath(String jasperPath) {
		this.jasperPath = jasperPath;
	}

	public void setParams(Map params) {
		this.params = params;
	}
}
