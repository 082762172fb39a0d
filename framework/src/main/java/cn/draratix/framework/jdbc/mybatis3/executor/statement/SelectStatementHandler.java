/*
 * Runs one MyBatis select in three calls that must come in order: prepare creates a
 * PreparedStatement from the bound SQL, parameterize binds the parameter object into its
 * placeholders with MyBatis's DefaultParameterHandler, and query executes it and hands the
 * statement to SelectResultSetHandler with resultType.
 */
package cn.draratix.framework.jdbc.mybatis3.executor.statement;

import cn.draratix.framework.jdbc.mybatis3.executor.SelectExecutor;
import cn.draratix.framework.jdbc.mybatis3.executor.resultset.SelectResultSetHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;

/**
 * Prepares, binds and runs the bound SQL of one select as a PreparedStatement.
 */
public class SelectStatementHandler
{
	protected final MappedStatement	mappedStatement;
	protected final Object			parameter;
	protected final BoundSql		boundSql;

	public SelectStatementHandler(SelectExecutor executor, MappedStatement mappedStatement, Object parameter, BoundSql boundSql)
	{
		this.mappedStatement = mappedStatement;
		this.parameter = parameter;
		this.boundSql = boundSql;
	}

	public void parameterize(Statement statement) throws SQLException
	{
		// The cast holds only for a statement made by prepare; a plain Statement throws
		// ClassCastException.
		new DefaultParameterHandler(this.mappedStatement, this.parameter, this.boundSql).setParameters((PreparedStatement) statement);
	}

	public Statement prepare(Connection connection) throws SQLException
	{
		return connection.prepareStatement(this.boundSql.getSql());
	}

	public List query(Statement statement, Class<?> resultType) throws SQLException, ClassNotFoundException
	{
		((PreparedStatement) statement).execute();
		// The handler receives the executed statement itself rather than a ResultSet.
		return new SelectResultSetHandler(this.mappedStatement).handleResultSets(statement, resultType);
	}
}
