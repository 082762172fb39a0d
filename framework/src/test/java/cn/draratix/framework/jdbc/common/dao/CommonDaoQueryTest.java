/*
 * Checks that CommonDao, built from dao-context.xml, saves and gets through Hibernate while
 * paging, updating and single-row reads go through named SQL from the SQL files. Both paths work
 * on the same staff table within one test.
 */
package cn.draratix.framework.jdbc.common.dao;

import static org.junit.Assert.assertEquals;

import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.jdbc.model.Staff;
import cn.draratix.framework.web.vo.DataGrid;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CommonDaoQueryTest {

	@Test
	public void writesGoThroughHibernateAndReadsThroughTheSqlFiles() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dao-context.xml");
		try {
			CommonDao dao = context.getBean(CommonDao.class);
			// Age 38 adds this row to the three seeded rows aged 30 or over, so four rows match.
			Staff saved = dao.save(new Staff("Zheng", 38));

			// Page 2 of size 2 holds the third and fourth matching rows, while getTotal counts all
			// four matches.
			DataGrid grid = dao.queryPage("staff.list", Collections.singletonMap("minAge", 30), Page.create(2, 2), Staff.class);
			assertEquals(4, grid.getTotal());
			List<Staff> rows = grid.getRows();
			assertEquals(2, rows.size());
			assertEquals("Zhou", rows.get(0).getStaffName());
			assertEquals(saved.getStaffId(), rows.get(1).getStaffId());

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("name", "Renamed");
			param.put("ids", Arrays.asList(1, saved.getStaffId()));
			// ids binds a list, so the SQL expands over both values: one seeded id and the saved
			// id make two updated rows.
			assertEquals(2, dao.update("staff.rename", param));
			assertEquals("Renamed", dao.get(saved.getStaffId(), Staff.class).getStaffName());
			// The rename is seen both through Hibernate and through named SQL.
			assertEquals("Renamed", dao.queryOne("staff.byId", 1, Staff.class).getStaffName());
		} finally {
			context.close();
		}
	}
}
