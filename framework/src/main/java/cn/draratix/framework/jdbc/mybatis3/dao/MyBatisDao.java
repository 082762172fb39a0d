/*
 * Adds nothing to SelectSession; the DAO type for its query, count and bound-SQL calls.
 */
package cn.draratix.framework.jdbc.mybatis3.dao;

import cn.draratix.framework.jdbc.mybatis3.session.SelectSession;

public interface MyBatisDao extends SelectSession {

}
