/*
 * Looks up entity classes and table names through HibernateStaticInfo, reads identifiers from the
 * class metadata of the SessionFactory held in the Spring context, and runs a TransactionDeal
 * callback in its own transaction. The deal supplies the transaction manager and hooks, called as
 * beforeCommit, commit, afterCommit, or rollback on any throwable, then end.
 */
package cn.draratix.framework.jdbc.hibernate3.util;

import cn.draratix.framework.common.util.SpringContextUtils;
import cn.draratix.framework.jdbc.hibernate3.session.HibernateStaticInfo;

import java.io.Serializable;

import org.hibernate.EntityMode;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class HibernateUtils {
	public static Class<?> getClass(String className) {
		return HibernateStaticInfo.getClass(className);
	}

	public static Serializable getId(Object entity) {
		// Without an identifier property, null is returned instead of reading metadata.
		return hasId(entity) ? getSessionFactory().getClassMetadata(entity.getClass()).getIdentifier(entity, EntityMode.POJO) : null;
	}

	public static SessionFactory getSessionFactory() {
		return SpringContextUtils.getBean(SessionFactory.class);
	}

	public static String getTableName(Class<?> clazz) {
		return HibernateStaticInfo.getTableName(clazz);
	}

	public static boolean hasId(Class<?> entityClass) {
		return getSessionFactory().getClassMetadata(entityClass).hasIdentifierProperty();
	}

	public static boolean hasId(Object entity) {
		return hasId(entity.getClass());
	}

	/**
	 * Always opens a new transaction (REQUIRES_NEW) and suspends any outer one.
	 */
	public static Object trancation(TransactionDeal deal) {
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		HibernateTransactionManager manager = deal.getTransactionManager();
		TransactionStatus trancation = manager.getTransaction(def);
		Object value;
		try {
			value = deal.beforeCommit();
			manager.commit(trancation);
			deal.afterCommit();
		} catch (Throwable e) {
			// A throw from afterCommit comes after commit completed the status; rolling that back
			// would fail in Spring, so it is skipped.
			if (!trancation.isCompleted()) {
				manager.rollback(trancation);
			}
			// The rollback hook's result replaces any value beforeCommit returned.
			value = deal.rollback(e);
		}
		// end runs on both paths, but not if rollback itself throws.
		deal.end();
		return value;
	}
}
