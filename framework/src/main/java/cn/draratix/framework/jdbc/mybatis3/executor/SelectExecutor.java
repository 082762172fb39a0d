/*
 * Runs a select by statement id on one connection that the constructor takes from a Spring-managed
 * data source. query transforms the parameter and builds bound SQL through getBoundSql, which may
 * rewrite it into count or paging form. It then hands that SQL to SelectStatementHandler, which
 * prepares the statement, binds the parameters and maps the rows to resultType. The database
 * product name read at construction chooses the paging dialect. close releases the connection only
 * when no Spring transaction owns it, and the other Executor methods return null, false or zero,
 * or do nothing.
 */
package cn.draratix.framework.jdbc.mybatis3.executor;

import cn.draratix.framework.common.util.ContainerUtils;
import cn.draratix.framework.common.util.DateUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.jdbc.common.util.DBSqlUtils;
import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.jdbc.mybatis3.executor.statement.SelectStatementHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.logging.Log;
import org.apache.ibatis.logging.jdbc.ConnectionLogger;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.transaction.Transaction;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class SelectExecutor implements Executor
{
	protected Configuration		configuration;
	protected DataSource		dataSource;
	/**
	 * Taken once in the constructor and shared by every query on this executor until close; with
	 * debug logging on, each use wraps it in a new logging proxy.
	 */
	protected Connection		connection;
	/**
	 * Passed to DBSqlUtils.getPagingSql to choose the paging form; set to "mysql" when the
	 * metadata cannot be read.
	 */
	protected String			databaseProductName;

	public SelectExecutor(Configuration configuration, DataSource dataSource)
	{
		this.configuration = configuration;
		this.dataSource = dataSource;
		// DataSourceUtils hands back the connection bound to the current Spring transaction when
		// one exists, otherwise a new connection from the data source.
		this.connection = DataSourceUtils.getConnection(this.dataSource);
		try
		{
			this.databaseProductName = this.connection.getMetaData().getDatabaseProductName();
		}
		catch (SQLException e)
		{
			this.databaseProductName = "mysql";
		}
	}

	private Connection getConnection(Log log) throws SQLException
	{
		// ConnectionLogger logs statements and bound values through the mapped statement's own
		// log; the same underlying connection is used either way.
		return log.isDebugEnabled() ? ConnectionLogger.newInstance(this.connection, log) : this.connection;
	}

	private Statement prepareStatement(SelectStatementHandler handler, Log log) throws SQLException
	{
		// parameterize binds values onto the statement that prepare created, so it must run after
		// prepare.
		Statement stmt = handler.prepare(getConnection(log));
		handler.parameterize(stmt);
		return stmt;
	}

	public void clearLocalCache()
	{
	}

	public void close()
	{
		// A connection bound to a Spring transaction is left for the transaction to release, since
		// closing it here would break later work in that transaction.
		if (!DataSourceUtils.isConnectionTransactional(connection, dataSource))
			try
			{
				DataSourceUtils.doCloseConnection(connection, dataSource);
			}
			catch (SQLException e)
			{
				LogUtils.warn(e.getMessage());
			}
	}

	public void close(boolean forceRollback)
	{
	}

	public void commit(boolean required) throws SQLException
	{
	}

	public CacheKey createCacheKey(MappedStatement ms, Object parameterObject, RowBounds rowBounds, BoundSql boundSql)
	{
		return null;
	}

	public void deferLoad(MappedStatement ms, MetaObject resultObject, String property, CacheKey key, Class<?> targetType)
	{
	}

	public List<BatchResult> flushStatements() throws SQLException
	{
		return null;
	}

	public BoundSql getBoundSql(String statementId, Object parameter, Page page, Boolean count)
	{
		return this.getBoundSql(this.configuration.getMappedStatement(statementId), parameter, page, count);
	}

	/**
	 * Rebuilds the bound SQL with count or paging rewriting while keeping the original parameter
	 * mappings and the values that dynamic SQL (foreach, bind) added, so placeholders still line up
	 * with the parameter values.
	 */
	public BoundSql getBoundSql(MappedStatement ms, Object parameter, Page page, Boolean count)
	{
		// ms.getBoundSql evaluates the dynamic SQL against the parameter, giving SQL text with ?
		// placeholders plus any additional parameters.
		BoundSql boundSql = ms.getBoundSql(parameter);
		String sql = boundSql.getSql();
		// a count query takes precedence over paging
		if (count != null && true == count)
			sql = DBSqlUtils.getCountSql(sql);
		else
			if (page != null)
			{
				// The page is refreshed before getPagingSql reads it.
				page.refresh();
				sql = DBSqlUtils.getPagingSql(sql, page, this.databaseProductName);
			}
		BoundSql result = new BoundSql(this.configuration, sql, boundSql.getParameterMappings(), boundSql.getParameterObject());
		for (ParameterMapping mapping : boundSql.getParameterMappings())
		{
			// PropertyTokenizer keeps only the leading name, so a mapping such as __frch_item_0.id
			// looks up the additional parameter __frch_item_0.
			String name = new PropertyTokenizer(mapping.getProperty()).getName();
			if (boundSql.hasAdditionalParameter(name))
				result.setAdditionalParameter(name, boundSql.getAdditionalParameter(name));
		}
		return result;
	}

	public Transaction getTransaction()
	{
		return null;
	}

	public boolean isCached(MappedStatement ms, CacheKey key)
	{
		return false;
	}

	public boolean isClosed()
	{
		return false;
	}

	@SuppressWarnings("unchecked")
	public List query(final String statementId, final Object parameter, Page page, Boolean count, Class resultType) throws Exception
	{
		// Starts as the raw parameter so the error log still shows a value if transformParameter
		// itself throws.
		Object _parameter = parameter;
		try
		{
			MappedStatement ms = this.configuration.getMappedStatement(statementId);
			_parameter = DBSqlUtils.transformParameter(parameter);
			BoundSql boundSql = getBoundSql(ms, _parameter, page, count);
			// Start time for the elapsed milliseconds logged after the rows are mapped.
			final long timestamp = DateUtils.getTimestamp();
			LogUtils.info("sqlId: " + statementId);
			LogUtils.info("sqlId: " + statementId + "、params: " + _parameter);
			LogUtils.info("sqlId: " + statementId + "、sql: " + boundSql.getSql());
			Statement stmt = null;
			try
			{
				SelectStatementHandler handler = new SelectStatementHandler(this, ms, _parameter, boundSql);
				stmt = prepareStatement(handler, ms.getStatementLog());
				List results = handler.query(stmt, resultType);
				LogUtils.info("sqlId: " + statementId + "、time-consuming: " + (DateUtils.getTimestamp() - timestamp) + "ms、count: " + ContainerUtils.count(results));
				return results;
			}
			finally
			{
				// stmt stays null when prepare fails, so only a statement that was created is
				// closed; close errors are ignored so they cannot replace the query's result or
				// its exception.
				if (stmt != null)
					try
					{
						stmt.close();
					}
					catch (SQLException e)
					{
					}
			}
		}
		catch (Exception e)
		{
			// Every failure is logged with the statement id and parameter, then rethrown wrapped
			// in a plain Exception that keeps the original as its cause.
			LogUtils.error("query error, sqlId: " + statementId + ", parameter: " + _parameter + ", error: " + e.getMessage());
			throw new Exception(e);
		}
	}

	public <E> List<E> query(MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler) throws SQLException
	{
		return null;
	}

	public <E> List<E> query(MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler, CacheKey cacheKey, BoundSql boundSql) throws SQLException
	{
		return null;
	}

	public void rollback(boolean required) throws SQLException
	{
	}

	public int update(MappedStatement ms, Object parameter) throws SQLException
	{
		return 0;
	}

}
