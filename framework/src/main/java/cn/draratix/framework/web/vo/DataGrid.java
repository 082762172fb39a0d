/*
 * Filled only through create and read through its getters.
 */
package cn.draratix.framework.web.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 表格数据：总行数与当前页的行
 */
public class DataGrid implements Serializable {

	private static final long serialVersionUID = 3529374316186207421L;

	/**
	 * All matching rows, not rows.size(): 95 matches shown 10 a page still give total 95.
	 */
	protected int total;

	protected List rows;

	public static DataGrid create(int total, List rows) {
		DataGrid dataGrid = new DataGrid();
		dataGrid.total = total;
		dataGrid.rows = rows;
		return dataGrid;
	}

	public List getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}
}
