/*
 * Turns the rows of a statement's result set into a list of resultType values. handleResultSets
 * stores the result type, wraps the first result set and walks its rows through handleRowValues.
 * For each row, getRowValue either reads the first column with a type handler, when resultType has
 * one (for example Long or String), or creates an object and fills its setters from matching
 * columns. The rows collect in a DefaultResultHandler, and that list is returned itself when there
 * is only one result set. resultType is a field set on each call, so one instance serves one call
 * at a time.
 */
package cn.draratix.framework.jdbc.mybatis3.executor.resultset;

import cn.draratix.framework.common.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.result.DefaultResultContext;
import org.apache.ibatis.executor.result.DefaultResultHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

public class SelectResultSetHandler
{

	/**
	 * Set by each handleResultSets call and read by the row-building methods below.
	 */
	private Class<?>							resultType;
	private final Map<CacheKey, Object>			nestedResultObjects		= new HashMap<CacheKey, Object>();
	private MappedStatement						mappedStatement;
	private org.apache.ibatis.session.Configuration	configuration;
	private ObjectFactory						objectFactory;
	private TypeHandlerRegistry					typeHandlerRegistry;

	private boolean applyAutomaticMappings(ResultSetWrapper rsw, MetaObject metaObject) throws SQLException, ClassNotFoundException
	{
		boolean foundValues = false;
		List<String> unmappedColumnNames = rsw.getUnmappedColumnNames(this.mappedStatement.getId());
		for (String columnName : unmappedColumnNames)
		{
			// underscores are dropped so that e.g. user_name finds property userName
			String propertyName = metaObject.findProperty(StringUtils.replace(columnName, "_", ""), this.configuration.isMapUnderscoreToCamelCase());
			// findProperty gives null when nothing matches, and properties without a setter are
			// skipped; it matches names without regard to case, so USER_NAME becomes USERNAME,
			// which finds userName.
			if ((propertyName != null) && (metaObject.hasSetter(propertyName)))
			{
				Class<?> propertyType = metaObject.getSetterType(propertyName);
				// Only properties whose type has a registered handler are filled, so nested beans
				// and collections are left untouched.
				if (this.typeHandlerRegistry.hasTypeHandler(propertyType))
				{
					TypeHandler<?> typeHandler = rsw.getTypeHandler(propertyType, columnName);
					Object value = typeHandler.getResult(rsw.getResultSet(), columnName);
					// A null is applied only when callSettersOnNulls is on, and never to a
					// primitive setter; in both cases the row still counts as having found a
					// value.
					if ((value != null) || (this.configuration.isCallSettersOnNulls()))
					{
						if ((value != null) || (!propertyType.isPrimitive()))
						{
							metaObject.setValue(propertyName, value);
						}
						foundValues = true;
					}
				}
			}
		}
		return foundValues;
	}

	private void cleanUpAfterHandlingResultSet()
	{
		this.nestedResultObjects.clear();
	}

	private void closeResultSet(ResultSet rs)
	{
		if (rs != null)
			try
			{
				rs.close();
			}
			catch (SQLException localSQLException)
			{
			}
	}

	private List<Object> collapseSingleResultList(List<Object> multipleResults)
	{
		// One result set yields its row list directly; with two, the caller gets a list of two row
		// lists.
		return multipleResults.size() == 1 ? (List<Object>) multipleResults.get(0) : multipleResults;
	}

	private Object createPrimitiveResultObject(ResultSetWrapper rsw) throws SQLException, ClassNotFoundException
	{
		// Only the first column is read: SELECT COUNT(*) with resultType Long gives the count, and
		// any further columns are ignored.
		String columnName = rsw.getColumnNames().get(0);
		TypeHandler typeHandler = rsw.getTypeHandler(this.resultType, columnName);
		return typeHandler.getResult(rsw.getResultSet(), columnName);
	}

	private Object createResultObject(ResultSetWrapper rsw) throws SQLException, ClassNotFoundException
	{
		Class<?> resultType = this.resultType;
		// A type with a registered handler, such as Integer or String, is read as a scalar; any
		// other type is created empty by the object factory and filled afterwards.
		return this.typeHandlerRegistry.hasTypeHandler(resultType) ? createPrimitiveResultObject(rsw) : this.objectFactory.create(resultType);
	}

	private ResultSetWrapper getFirstResultSet(Statement stmt) throws SQLException
	{
		java.sql.ResultSet rs = stmt.getResultSet();
		// skip update counts until a result set appears or no results remain
		while (rs == null)
		{
			if (stmt.getMoreResults())
				rs = stmt.getResultSet();
			else
				if (stmt.getUpdateCount() == -1)
					break;
		}
		return rs != null ? new ResultSetWrapper(rs, this.configuration) : null;
	}

	private ResultSetWrapper getNextResultSet(Statement stmt) throws SQLException
	{
		try
		{
			// getMoreResults closes the current result set under the JDBC default, and any
			// exception here is treated as there being no further result set.
			if ((stmt.getConnection().getMetaData().supportsMultipleResultSets()) && (stmt.getMoreResults() || stmt.getUpdateCount() != -1))
			{
				java.sql.ResultSet rs = stmt.getResultSet();
				return rs != null ? new ResultSetWrapper(rs, this.configuration) : null;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	private Object getRowValue(ResultSetWrapper rsw) throws SQLException, ClassNotFoundException
	{
		Object rowValue = createResultObject(rsw);
		// Scalar rows skip mapping because createPrimitiveResultObject has already read the value;
		// a bean row in which no column set anything becomes null rather than an empty object.
		if ((rowValue != null) && (!this.typeHandlerRegistry.hasTypeHandler(this.resultType)))
		{
			boolean foundValues = applyAutomaticMappings(rsw, this.configuration.newMetaObject(rowValue));
			if (!foundValues)
				rowValue = null;
		}
		return rowValue;
	}

	private void handleResultSet(ResultSetWrapper rsw, List<Object> multipleResults) throws SQLException, ClassNotFoundException
	{
		try
		{
			// Collects each row object in a list that the object factory creates.
			DefaultResultHandler resultHandler = new DefaultResultHandler(this.objectFactory);
			handleRowValues(rsw, resultHandler);
			multipleResults.add(resultHandler.getResultList());
		}
		finally
		{
			// The result set is closed even when row mapping throws.
			closeResultSet(rsw.getResultSet());
		}
	}

	private void handleRowValues(ResultSetWrapper rsw, ResultHandler resultHandler) throws SQLException, ClassNotFoundException
	{
		// The context counts the rows and passes each row to the handler in turn.
		DefaultResultContext resultContext = new DefaultResultContext();
		while (shouldProcessMoreRows(rsw.getResultSet(), resultContext))
		{
			Object rowValue = getRowValue(rsw);
			resultContext.nextResultObject(rowValue);
			resultHandler.handleResult(resultContext);
		}
	}

	private boolean shouldProcessMoreRows(java.sql.ResultSet rs, ResultContext context) throws SQLException
	{
		// isStopped is checked first, so no further row is fetched once the context is stopped.
		return (!context.isStopped()) && (rs.next());
	}

	public SelectResultSetHandler(MappedStatement mappedStatement)
	{
		this.mappedStatement = mappedStatement;
		// The object factory and type handler registry both come from the mapped statement's
		// configuration, so the mapping follows that configuration's settings.
		this.configuration = mappedStatement.getConfiguration();
		this.objectFactory = this.configuration.getObjectFactory();
		this.typeHandlerRegistry = this.configuration.getTypeHandlerRegistry();
	}

	public List handleResultSets(Statement stmt, Class<?> resultType) throws SQLException, ClassNotFoundException
	{
		this.resultType = resultType;
		List<Object> multipleResults = new ArrayList<Object>();
		ResultSetWrapper rsw = getFirstResultSet(stmt);
		handleResultSet(rsw, multipleResults);
		rsw = getNextResultSet(stmt);
		// Clears per-call state so the next call starts empty.
		cleanUpAfterHandlingResultSet();
		return collapseSingleResultList(multipleResults);
	}
}
