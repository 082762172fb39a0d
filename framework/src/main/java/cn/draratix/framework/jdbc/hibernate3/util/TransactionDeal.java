/*
 * Callbacks around a Hibernate transaction: before commit, after commit, at the end and on
 * rollback, plus the Spring manager to use.
 */
package cn.draratix.framework.jdbc.hibernate3.util;

import org.springframework.orm.hibernate3.HibernateTransactionManager;

public interface TransactionDeal {

	public Object beforeCommit() throws Throwable;

	public void afterCommit();

	public void end();

	public Object rollback(Throwable throwable);

	public HibernateTransactionManager getTransactionManager();
}
