/*
 * Wraps a JDBC result set and reads each column's name, JDBC type and Java class name once from
 * its metadata. getTypeHandler picks a MyBatis type handler for a column and property type and
 * caches it, and getUnmappedColumnNames reports every column for a statement id.
 */
package cn.draratix.framework.jdbc.mybatis3.executor.resultset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.ObjectTypeHandler;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.apache.ibatis.type.UnknownTypeHandler;

public class ResultSetWrapper
{

	/**
	 * These three lists run in parallel: index i in each describes result set column i+1.
	 */
	private List<String>					columnNames					= new ArrayList();
	private List<String>					classNames					= new ArrayList();
	private List<JdbcType>					jdbcTypes					= new ArrayList();
	/**
	 * Resolved handlers, keyed by column name and then by property type.
	 */
	private Map<String, Map<Class<?>, TypeHandler<?>>> typeHandlerMap	= new HashMap();
	private Map<String, List<String>>		unMappedColumnNamesMap		= new HashMap();
	private TypeHandlerRegistry				typeHandlerRegistry;
	private java.sql.ResultSet					resultSet;

	public ResultSetWrapper(ResultSet rs, Configuration configuration) throws SQLException
	{
		this.typeHandlerRegistry = configuration.getTypeHandlerRegistry();
		this.resultSet = rs;
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++)
		{
			// With useColumnLabel on, an alias such as AS userName is used in place of the
			// underlying column name.
			this.columnNames.add(configuration.isUseColumnLabel() ? metaData.getColumnLabel(i) : metaData.getColumnName(i));
			// May be null for a type code that JdbcType does not know; the handler lookup below
			// allows for that.
			this.jdbcTypes.add(JdbcType.forCode(metaData.getColumnType(i)));
			this.classNames.add(metaData.getColumnClassName(i));
		}
	}

	// every column is treated as unmapped; there is no explicit result map
	private void loadMappedAndUnmappedColumnNames(String mappedStatementId) throws SQLException
	{
		List<String> unMappedColumnNames = new ArrayList<String>();
		for (String columnName : this.columnNames)
			unMappedColumnNames.add(columnName);
		this.unMappedColumnNamesMap.put(mappedStatementId, unMappedColumnNames);
	}

	public List<String> getColumnNames()
	{
		return this.columnNames;
	}

	public java.sql.ResultSet getResultSet()
	{
		return this.resultSet;
	}

	public TypeHandler<?> getTypeHandler(Class<?> propertyType, String columnName) throws ClassNotFoundException
	{
		Map columnHandlers = this.typeHandlerMap.get(columnName);
		if (columnHandlers == null)
		{
			columnHandlers = new HashMap();
			this.typeHandlerMap.put(columnName, columnHandlers);
		}
		TypeHandler handler = null;
		// containsKey is enough here, because every miss stores a handler that is never null.
		if (columnHandlers.containsKey(propertyType))
		{
			handler = (TypeHandler) columnHandlers.get(propertyType);
		}
		else
		{
			handler = this.typeHandlerRegistry.getTypeHandler(propertyType);
			// fall back to the column's own java and jdbc types
			if ((handler == null) || ((handler instanceof UnknownTypeHandler)))
			{
				// The column must be one of columnNames; with duplicate names, indexOf picks the
				// first, so that column's types are used.
				int index = this.columnNames.indexOf(columnName);
				JdbcType jdbcType = this.jdbcTypes.get(index);
				Class javaType = Resources.classForName(this.classNames.get(index));
				if ((javaType != null) && (jdbcType != null))
					handler = this.typeHandlerRegistry.getTypeHandler(javaType, jdbcType);
				else
					if (javaType != null)
					{
						handler = this.typeHandlerRegistry.getTypeHandler(javaType);
					}
					else
						if (jdbcType != null)
						{
							handler = this.typeHandlerRegistry.getTypeHandler(jdbcType);
						}
			}
			if ((handler == null) || ((handler instanceof UnknownTypeHandler)))
			{
				// ObjectTypeHandler reads the value with getObject, so the driver's own Java type
				// comes back.
				handler = new ObjectTypeHandler();
			}
			// The fallback result is cached too, so the lookup runs once per column and property
			// type.
			columnHandlers.put(propertyType, handler);
		}
		return handler;
	}

	public List<String> getUnmappedColumnNames(String mappedStatementId) throws SQLException
	{
		// Rebuilt on each call and stored under the statement id before being returned.
		this.loadMappedAndUnmappedColumnNames(mappedStatementId);
		return this.unMappedColumnNamesMap.get(mappedStatementId);
	}

}
