/*
 * Exercises HibernateDao and HibernateUtils against the seeded staff table, building a new
 * dao-context.xml for each test. Writes go through the dao and are checked through a separate
 * JdbcTemplate on the same DataSource. Transactions run through HibernateUtils.trancation with a
 * Deal: beforeCommit holds the work, and the overridden callbacks record the order in which the
 * utility calls them on success and on failure. A second connection, outside the transaction,
 * probes row locks.
 */
package cn.draratix.framework.jdbc.hibernate3.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.draratix.framework.jdbc.hibernate3.util.AbstractTransationDeal;
import cn.draratix.framework.jdbc.hibernate3.util.HibernateUtils;
import cn.draratix.framework.jdbc.model.Staff;
import cn.draratix.framework.jdbc.model.Ticket;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTransactionManager;

public class HibernateDaoTest {

	private ClassPathXmlApplicationContext context;
	private HibernateDao dao;
	private JdbcTemplate jdbc;

	/** A transaction run by HibernateUtils.trancation, recording the callbacks it gets. */
	abstract class Deal extends AbstractTransationDeal {
		/**
		 * Filled in call order. Each Deal instance keeps its own list.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public void afterCommit() {
			calls.add("afterCommit");
		}

		@Override
		public void end() {
			calls.add("end");
		}

		@Override
		public Object rollback(Throwable throwable) {
			calls.add("rollback " + throwable.getMessage());
			// Records the call, then keeps the base behaviour. In the failing test, trancation
			// then yields null.
			return super.rollback(throwable);
		}

		@Override
		public HibernateTransactionManager getTransactionManager() {
			// Resolved from the test's current context on every call, so a Deal works only while
			// that context is open.
			return context.getBean(HibernateTransactionManager.class);
		}
	}

	@Before
	public void start() {
		context = new ClassPathXmlApplicationContext("dao-context.xml");
		dao = context.getBean(HibernateDao.class);
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@After
	public void stop() {
		context.close();
	}

	@Test
	public void writesGoThroughHibernate() {
		// the factory scanned the annotated Staff, read Ticket.hbm.xml and filled the table maps
		assertEquals("staff", HibernateUtils.getTableName(Staff.class));
		assertEquals("t_ticket", HibernateUtils.getTableName(Ticket.class));
		assertSame(Staff.class, HibernateUtils.getClass("staff"));

		final Staff saved = dao.save(new Staff("Qian", 30));
		assertEquals("Qian", jdbc.queryForObject("SELECT staff_name FROM staff WHERE staff_id = ?", String.class, saved.getStaffId()));

		Deal deal = new Deal() {
			public Object beforeCommit() {
				dao.get(saved.getStaffId(), Staff.class);// now in the session: update must evict it first
				Staff copy = new Staff("Qian Yi", 31);
				copy.setStaffId(saved.getStaffId());
				// The detached copy replaces name and age, so age becomes 31.
				dao.update(copy);
				// The row count of this bulk update becomes trancation's result: two rows were
				// over 40.
				return dao.update("UPDATE staff SET age = age + ? WHERE age > ?", Arrays.<Object> asList(1, 40));
			}
		};
		assertEquals(2, HibernateUtils.trancation(deal));
		// On success only afterCommit and then end run; rollback is never called.
		assertEquals(Arrays.asList("afterCommit", "end"), deal.calls);
		assertEquals("Qian Yi", dao.get(saved.getStaffId(), Staff.class).getStaffName());
		// Only the rows over 40 moved up by one, to 42 and 53. The copy, at 31, stayed out of
		// range.
		assertEquals(Arrays.asList(42, 53), jdbc.queryForList("SELECT age FROM staff WHERE age > 40 ORDER BY age", Integer.class));

		dao.delete(saved.getStaffId(), Staff.class);
		dao.delete(dao.get(1, Staff.class));
		dao.delete(Arrays.asList(dao.get(2, Staff.class), dao.get(3, Staff.class)));
		// Deleting by id and type, by entity, and by collection removes the saved row and seeded
		// rows 1 to 3, leaving 4 and 5.
		assertEquals(Arrays.asList(4, 5), jdbc.queryForList("SELECT staff_id FROM staff ORDER BY staff_id", Integer.class));
	}

	@Test
	public void aFailedTrancationRollsBackAndAnswersThroughRollback() {
		Deal deal = new Deal() {
			public Object beforeCommit() {
				dao.save(new Staff("Ghost", 20));
				throw new IllegalStateException("stop");
			}
		};
		// The exception in beforeCommit does not reach the caller. rollback receives it, and end
		// runs after.
		assertNull(HibernateUtils.trancation(deal));
		assertEquals(Arrays.asList("rollback stop", "end"), deal.calls);
		// The save made inside the failed transaction is undone.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM staff WHERE staff_name = 'Ghost'"));
	}

	@Test
	public void getLockHoldsTheRowUntilTheTransactionEnds() throws Exception {
		// NOWAIT makes the probe fail at once, instead of blocking, when another transaction holds
		// the row.
		final String lockRow = "SELECT staff_id FROM staff WHERE staff_id = 1 FOR UPDATE NOWAIT";
		Object lockedForOthers = HibernateUtils.trancation(new Deal() {
			public Object beforeCommit() throws Exception {
				dao.getLock(1, Staff.class);
				// Probed while this transaction still holds the lock, so true means the other
				// connection was refused.
				return !canRun(lockRow);
			}
		});
		assertEquals(true, lockedForOthers);
		// After commit the lock is gone and the same probe succeeds.
		assertTrue(canRun(lockRow));
	}

	/** Runs the query on a connection of its own, outside any transaction. */
	private boolean canRun(String sql) throws SQLException {
		Connection other = context.getBean(DataSource.class).getConnection();
		try {
			other.createStatement().executeQuery(sql);
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			// Closed in finally so the probe connection is returned whatever the outcome.
			other.close();
		}
	}
}
