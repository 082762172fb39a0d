/*
 * Checks that the audit aspect fills the create and update fields on a Hibernate save and update.
 * The operator is set through WebUtils after an ActionContext is placed on the thread, and finally
 * clears that context so no later test on the thread sees it.
 */
package cn.draratix.framework.jdbc.hibernate3.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.draratix.framework.jdbc.common.dao.CommonDao;
import cn.draratix.framework.jdbc.model.Staff;
import cn.draratix.framework.web.struts2.util.WebUtils;

import com.opensymphony.xwork2.ActionContext;

import java.util.HashMap;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CommonFieldSetAopTest {

	@Test
	public void saveAndUpdateFillTheAuditFields() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dao-context.xml");
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		try {
			CommonDao dao = context.getBean(CommonDao.class);
			WebUtils.setOperator("clerk");
			Staff staff = new Staff("Wu", 27);
			staff.setCreateUser("boss");
			dao.save(staff);

			Staff saved = dao.get(staff.getStaffId(), Staff.class);
			assertNotNull(saved.getCreateDate());
			// On save, both dates get one and the same value.
			assertEquals(saved.getCreateDate(), saved.getUpdateDate());
			assertEquals("boss", saved.getCreateUser());// a creator already set is kept
			assertEquals("clerk", saved.getUpdateUser());

			Thread.sleep(1100);// DATETIME keeps whole seconds
			WebUtils.setOperator("manager");
			// Cleared so the stored update user can only be the operator the aspect supplies.
			saved.setUpdateUser(null);
			dao.update(saved);

			Staff updated = dao.get(staff.getStaffId(), Staff.class);
			assertEquals(saved.getCreateDate(), updated.getCreateDate());
			assertEquals("boss", updated.getCreateUser());
			// The sleep guarantees that the update date, stored to the second, is later than the
			// create date.
			assertTrue(updated.getUpdateDate().after(saved.getCreateDate()));
			assertEquals("manager", updated.getUpdateUser());
		} finally {
			ActionContext.setContext(null);
			context.close();
		}
	}
}
