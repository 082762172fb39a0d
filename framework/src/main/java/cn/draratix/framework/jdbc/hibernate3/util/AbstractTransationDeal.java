/*
 * Default callbacks: afterCommit and end only log, and rollback logs the throwable and returns
 * null; subclasses supply beforeCommit and the transaction manager.
 */
package cn.draratix.framework.jdbc.hibernate3.util;

import cn.draratix.framework.common.util.LogUtils;

public abstract class AbstractTransationDeal implements TransactionDeal {

	public void afterCommit() {
		LogUtils.info("commit finish");
	}

	public void end() {
		LogUtils.info("trancation end");
	}

	public Object rollback(Throwable throwable) {
		LogUtils.error(throwable);
		return null;
	}

}
