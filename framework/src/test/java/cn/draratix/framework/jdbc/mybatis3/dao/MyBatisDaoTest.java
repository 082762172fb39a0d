/*
 * Exercises MyBatisDao through named SQL such as staff.list, building a new dao-context.xml for
 * each test and clearing the ActionContext afterwards. Covers list, count, single-row and paged
 * queries, list binding, errors passed on from the session, the suffix the parameter filter takes
 * from WebUtils, and rebuilding the SQL set from another file pattern.
 */
package cn.draratix.framework.jdbc.mybatis3.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.jdbc.model.Staff;
import cn.draratix.framework.jdbc.mybatis3.session.MybatisSessionFactory;
import cn.draratix.framework.jdbc.mybatis3.util.MybatisUtils;
import cn.draratix.framework.web.struts2.util.WebUtils;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MyBatisDaoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClassPathXmlApplicationContext context;
	private MyBatisDao dao;

	@Before
	public void start() {
		context = new ClassPathXmlApplicationContext("dao-context.xml");
		dao = context.getBean(MyBatisDao.class);
	}

	@After
	public void stop() {
		// Cleared before closing so an ActionContext set by one test never leaks into the next
		// test on the same thread.
		ActionContext.setContext(null);
		context.close();
	}

	private static List<String> names(List<Staff> staff) {
		List<String> names = new ArrayList<String>();
		for (Staff s : staff)
			names.add(s.getStaffName());
		return names;
	}

	@Test
	public void sqlFilesAnswerQueries() {
		// Three seeded rows are aged 30 or over.
		assertEquals(Arrays.asList("Li", "Zhao", "Zhou"), names(dao.query("staff.list", Collections.singletonMap("minAge", 30), Staff.class)));
		// A null parameter drops the age filter, so all five rows count.
		assertEquals(5, dao.count("staff.list", null));
		assertEquals(Integer.valueOf(41), dao.queryOne("staff.byId", 3, Staff.class).getAge());
		// No matching row yields null rather than an exception.
		assertNull(dao.queryOne("staff.byId", 99, Staff.class));
		// page 2 of 2 rows: LIMIT 2, 2 on MySQL
		assertEquals(Arrays.asList("Zhao", "Sun"), names(dao.query("staff.list", null, Page.create(2, 2), Staff.class)));
		// values from <foreach> are bound
		assertEquals(Arrays.asList("Wang", "Zhao"), names(dao.query("staff.byIds", Collections.singletonMap("ids", Arrays.asList(1, 3)), Staff.class)));
	}

	@Test
	public void theSessionsErrorReachesTheCaller() {
		try {
			dao.queryOne("staff.list", Staff.class);
			fail();
		} catch (RuntimeException e) {
			// A query returning two or more rows makes queryOne fail, carrying the session's
			// message unchanged.
			assertEquals("returns more than 1 row.", e.getMessage());
		}
	}

	@Test
	public void parameterFilterAddsTheRequestsSuffix() {
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		// The filter adds _gz to the parameters, so ticket.list reads the gz rows, the first of
		// which has id 1.
		WebUtils.setSuffix("_gz");
		// With Map as the result type, each column comes back under its name as a key.
		assertEquals(1L, dao.queryOne("ticket.list", Map.class).get("id"));
		// a suffix the caller gives is kept
		assertEquals("sh-2", dao.queryOne("ticket.list", Collections.singletonMap("suffix", "_sh"), Map.class).get("title"));
	}

	@Test
	public void reBuildSqlReloadsTheSqlFiles() throws Exception {
		File sql = folder.newFile("extra.sql.xml");
		write(sql, "SELECT staff_name FROM staff WHERE staff_id = 1");
		MybatisSessionFactory factory = context.getBean(MybatisSessionFactory.class);
		// Points the factory at the temporary folder alone, so the next rebuild loads
		// extra.sql.xml and nothing else.
		factory.setSqlPattern(folder.getRoot().toURI() + "*.sql.xml");
		MybatisUtils.reBuildSql();
		// Reached as extra.name, from the file name extra.sql.xml and the sql id name.
		assertEquals("Wang", dao.queryOne("extra.name", String.class));

		write(sql, "SELECT staff_name FROM staff WHERE staff_id = 2");
		// Rebuilding rereads the file, so the changed SQL now answers.
		MybatisUtils.reBuildSql();
		assertEquals("Li", dao.queryOne("extra.name", String.class));
		try {
			dao.count("staff.list", null);// the files no longer matched are gone
			fail();
		} catch (RuntimeException e) {
		}
	}

	private static void write(File file, String sql) throws Exception {
		// Wraps one statement in the sqls root that the SQL files use, under the id name.
		Files.write(file.toPath(), ("<sqls><sql id='name'>" + sql + "</sql></sqls>").getBytes(StandardCharsets.UTF_8));
	}
}
