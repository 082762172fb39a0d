/*
 * A plain mapped bean with an id and a title. Its id comes from the area mapping, which routes the
 * row to that area's table.
 */
package cn.draratix.framework.jdbc.model;

/**
 * An entity mapped by Ticket.hbm.xml to t_ticket and sharded by area: its rows live in t_ticket_&lt;area&gt;.
 */
public class Ticket {

	/**
	 * Public, static and mutable, so any code can change it for the whole class.
	 */
	public static Boolean _share = true;

	private Long id;

	private String title;

	public Ticket() {
	}

	public Ticket(Long id, String title) {
		this.id = id;
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
