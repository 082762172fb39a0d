package cn.draratix.framework.jdbc.common.dao;

import static org.junit.Assert.assertEquals;

import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.web.vo.DataGrid;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CommonDaoQueryTest {

	public static class Staff {
		public Integer staffId;
		public String staffName;
		public Integer age;
	}

	@Test
	public void queriesRunTheSqlFilesAgainstTheDataSource() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("common-dao-test.xml");
		try {
			CommonDao dao = context.getBean(CommonDao.class);

			DataGrid grid = dao.queryPage("staff.list", Collections.singletonMap("minAge", 30), Page.create(1, 10), Staff.class);
			assertEquals(2, grid.getTotal());
			List<Staff> rows = grid.getRows();
			assertEquals("Li", rows.get(0).staffName);
			assertEquals(Integer.valueOf(41), rows.get(1).age);

			assertEquals(3, dao.count("staff.list", null));
			assertEquals("Wang", dao.queryOne("staff.byId", 1, Staff.class).staffName);
		} finally {
			context.close();
		}
	}
}
