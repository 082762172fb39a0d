/*
 * Runs a small AbstractCacheService subclass from cache-service-context.xml and changes the
 * database directly with JdbcTemplate. The direct changes show where each value came from: an
 * update made after the first read stays invisible until forget evicts the entry, a put replaces
 * what later reads return, and a missing row leaves no entry behind.
 */
package cn.draratix.framework.cache.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.draratix.framework.jdbc.model.Staff;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class AbstractCacheServiceTest {

	/** A service as an application writes one: cached staff, read through to the dao. */
	public static class StaffService extends AbstractCacheService {
		public Staff find(Integer id) {
			// Looks in the staff cache under id and, as the test shows, reads the row through the
			// dao on a miss.
			return query("staff", id, Staff.class);
		}

		public void forget(Integer id) {
			remove("staff", id);
		}

		public void keep(Staff staff) {
			put("staff", staff.getStaffId(), staff);
		}
	}

	@Test
	public void queryReadsThroughTheCacheToTheDao() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-service-context.xml");
		try {
			StaffService service = context.getBean(StaffService.class);
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
			// Without this, the first find could return a cached name instead of the seeded row.
			service.forget(1);// left by an earlier run

			assertEquals("Wang", service.find(1).getStaffName());
			jdbc.update("UPDATE staff SET staff_name = 'Wang Er' WHERE staff_id = 1");
			assertEquals("Wang", service.find(1).getStaffName());// from the cache
			// get reads the cache only, and the explicit type argument fixes the result type.
			assertEquals("Wang", service.<Staff> get("staff", 1).getStaffName());

			service.forget(1);
			// After remove, a cache-only get finds nothing, so the next find reaches the row that
			// holds the direct update.
			assertNull(service.get("staff", 1));
			assertEquals("Wang Er", service.find(1).getStaffName());

			Staff other = new Staff("Other", 1);
			other.setStaffId(1);
			// put overwrites the entry under the same id, so the next find never reaches the row.
			service.keep(other);
			assertEquals("Other", service.find(1).getStaffName());

			// a missing row is not cached: found once it exists
			service.forget(6);
			assertNull(service.find(6));
			jdbc.update("INSERT INTO staff (staff_id, staff_name) VALUES (6, 'Late')");
			assertEquals("Late", service.find(6).getStaffName());
		} finally {
			context.close();
		}
	}
}
