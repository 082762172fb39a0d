/*
 * Tests that Ticket rows with a gz-area id are saved, read, updated and deleted in t_ticket_gz
 * rather than t_ticket, and that the area strategy rewrites SQL only at whole table names. Each
 * test builds its own Spring context from dao-context.xml and closes it in finally.
 */
package cn.draratix.framework.jdbc.hibernate3.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.draratix.framework.jdbc.common.dao.CommonDao;
import cn.draratix.framework.jdbc.hibernate3.share.strategy.support.AreaShareMapping;
import cn.draratix.framework.jdbc.hibernate3.share.strategy.support.AreaShareStrategy;
import cn.draratix.framework.jdbc.model.Ticket;

import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class ShareTableTest {

	@Test
	public void areaRowsLiveInTheirAreasTable() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dao-context.xml");
		try {
			CommonDao dao = context.getBean(CommonDao.class);
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
			Long id = context.getBean(AreaShareMapping.class).getId("gz");
			// The id's decimal form must carry "03" at characters 12 and 13 for the gz area.
			assertEquals("03", String.valueOf(id).substring(12, 14));

			dao.save(new Ticket(id, "first"));
			// A row titled gz-1 with a lower id is expected to be there already, so the new row
			// sorts after it.
			assertEquals(Arrays.asList("gz-1", "first"), jdbc.queryForList("SELECT title FROM t_ticket_gz ORDER BY id", String.class));
			assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM t_ticket"));

			assertEquals("first", dao.get(id, Ticket.class).getTitle());
			dao.update(new Ticket(id, "second"));
			assertEquals("second", jdbc.queryForObject("SELECT title FROM t_ticket_gz WHERE id = ?", String.class, id));
			dao.delete(id, Ticket.class);
			assertNull(dao.get(id, Ticket.class));
			// Only that earlier gz-1 row remains after the delete.
			assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM t_ticket_gz"));
		} finally {
			context.close();
		}
	}

	@Test
	public void onlyTheWholeTableNameGetsTheAreaSuffix() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dao-context.xml");
		try {
			AreaShareStrategy strategy = context.getBean(AreaShareStrategy.class);
			// doGet with a gz id runs before getSql, whose expected output depends on it.
			strategy.doGet(Ticket.class, context.getBean(AreaShareMapping.class).getId("gz"));
			// t_ticket_note and t_ticket_id contain t_ticket but stay unchanged.
			assertEquals("select t.title from t_ticket_gz t join t_ticket_note n on n.t_ticket_id = t.id",
					strategy.getSql("select t.title from t_ticket t join t_ticket_note n on n.t_ticket_id = t.id"));
		} finally {
			context.close();
		}
	}
}
