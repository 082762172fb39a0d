/*
 * Implements every MyBatisDao operation by passing the same arguments to the template from
 * MyBatisDaoSupport and returning its result unchanged. All behaviour, including how a null page
 * or isNoSubIfNull is handled, lies in that template.
 */
package cn.draratix.framework.jdbc.mybatis3.dao;

import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.jdbc.mybatis3.support.MyBatisDaoSupport;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;

/**
 * getMyBatisTemplate is called in each method, so whatever template the support class holds at
 * call time is used.
 */
public class MyBatisDaoImpl extends MyBatisDaoSupport implements MyBatisDao {

	@Override
	public int count(String statementName, Object entity) {
		return getMyBatisTemplate().count(statementName, entity);
	}

	@Override
	public BoundSql getBoundSql(String statementName, Object parameter, Page page, Boolean isNoSubIfNull) {
		return getMyBatisTemplate().getBoundSql(statementName, parameter, page, isNoSubIfNull);
	}

	@Override
	public List query(String statementName, Class returnClass) {
		return getMyBatisTemplate().query(statementName, returnClass);
	}

	@Override
	public List query(String statementName, Object parameter, Page page, Class returnClass) {
		return getMyBatisTemplate().query(statementName, parameter, page, returnClass);
	}

	@Override
	public List query(String statementName, Object parameter, Class returnClass) {
		return getMyBatisTemplate().query(statementName, parameter, returnClass);
	}

	@Override
	public <T> T queryOne(String statementName, Class<T> returnClass) {
		return getMyBatisTemplate().queryOne(statementName, returnClass);
	}

	@Override
	public <T> T queryOne(String statementName, Object parameter, Class<T> returnClass) {
		return getMyBatisTemplate().queryOne(statementName, parameter, returnClass);
	}

}
