/*
 * One-based page number and page size for paged queries; every constructor and setter replaces
 * zero or negative values with the defaults.
 */
package cn.draratix.framework.jdbc.common.util;

import java.io.Serializable;

import org.apache.struts2.json.annotations.JSON;

/**
 * 分页
 *
 *
 */
public class Page implements Serializable {
    private static final long serialVersionUID = -2184695167010755846L;

    /**
     * 默认第几页
     */
    public static final int DEFAULT_PAGE = 1;

    /**
     * 默认每页多少行
     */
    public static final int DEFAULT_ROWS = 10000;

    /**
     * 取第几页
     */
    protected int page;

    /**
     * 每页有多少行
     */
    protected int rows;

    public Page() {
        this.page = DEFAULT_PAGE;
        this.rows = DEFAULT_ROWS;
    }

    public Page(int page, int rows) {
        this.page = getRealPage(page);
        this.rows = getRealRows(rows);
    }

    /**
     * Both arguments are nonpositive, so this yields page 1 with 10000 rows.
     */
    public static Page create() {
        return new Page(0, 0);
    }

    public static Page create(int page, int rows) {
        return new Page(getRealPage(page), getRealRows(rows));
    }

    private static int getRealPage(int page) {
        return page <= 0 ? DEFAULT_PAGE : page;
    }

    private static int getRealRows(int rows) {
        return rows <= 0 ? DEFAULT_ROWS : rows;
    }

    /**
     * Excluded from Struts2 JSON output, as are getRows and getStartIndex.
     */
    @JSON(serialize = false)
    public int getPage() {
        return page;
    }

    @JSON(serialize = false)
    public int getRows() {
        return rows;
    }

    @JSON(serialize = false)
    public int getStartIndex() {
        // Zero-based row offset, e.g. page 3 of 20 rows starts at 40; the int product overflows
        // for very large values.
        return (page - 1) * rows;
    }

    /**
     * Re-applies the defaults to fields assigned directly, since page and rows are protected and
     * can bypass the setters.
     */
    public void refresh() {
        setPage(page);
        setRows(rows);
    }

    public void setPage(int page) {
        this.page = getRealPage(page);
    }

    public void setRows(int rows) {
        this.rows = getRealRows(rows);
    }

    @Override
    public String toString() {
        return "rows=" + rows + ", page=" + getPage();
    }
}
