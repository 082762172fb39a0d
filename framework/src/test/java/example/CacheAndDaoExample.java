/*
 * Runs the framework once on one Spring context: the DAO bean saves three members, member.list is
 * queried as a page filtered by level gold and as a count, and the member the third save returned
 * is cached under its id and read back. Closing in finally shuts the context down even when a step
 * throws.
 */
package example;

import cn.draratix.framework.cache.util.CacheUtils;
import cn.draratix.framework.jdbc.common.dao.CommonDao;
import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.web.vo.DataGrid;

import java.util.Collections;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The library in use: example/example.xml wires the memcached caches and the common DAO against the local memcached
 * and MariaDB; this saves a few members through Hibernate, queries them through the SQL file, and caches one.
 */
public class CacheAndDaoExample {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/example.xml");
		try {
			// Looked up by type, so the context must hold exactly one CommonDao bean, or Spring
			// throws.
			CommonDao dao = context.getBean(CommonDao.class);
			dao.save(new Member("Wang", "gold"));
			dao.save(new Member("Li", "silver"));
			Member zhao = dao.save(new Member("Zhao", "gold"));

			DataGrid gold = dao.queryPage("member.list", Collections.singletonMap("level", "gold"), Page.create(1, 10), Member.class);
			System.out.println("gold members: " + gold.getTotal() + " " + gold.getRows());
			System.out.println("all members: " + dao.count("member.list", null));

			CacheUtils.put("member", zhao.getId(), zhao);
			Member cached = CacheUtils.get("member", zhao.getId());
			System.out.println("cached: " + cached);
		} finally {
			context.close();
		}
	}
}
