/*
 * Builds a MyBatis Configuration bound to one DataSource with plain JDBC transactions. The last
 * instance built is kept for getConfiguration, which returns null until build runs.
 */
package cn.draratix.framework.jdbc.mybatis3.builder;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class ConfigBuilder {

	private DataSource dataSource;
	private Configuration configuration;

	public ConfigBuilder(DataSource dataSource) {
		super();
		this.dataSource = dataSource;
	}

	/**
	 * Each call makes a new Configuration and replaces the stored one.
	 */
	public Configuration build(String environmentId) {
		TransactionFactory transactionFactory = new JdbcTransactionFactory();

		Environment.Builder environmentBuilder = new Environment.Builder(environmentId).transactionFactory(transactionFactory).dataSource(dataSource);
		Environment environment = environmentBuilder.build();
		configuration = new Configuration();
		configuration.setEnvironment(environment);
		// With this set, MyBatis also calls setters, or puts map keys, for null column values, so
		// a map row keeps the keys of null columns.
		configuration.setCallSettersOnNulls(true);

		return configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

}
