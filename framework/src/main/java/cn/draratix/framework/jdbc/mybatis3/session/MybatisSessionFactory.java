/*
 * Spring bean that owns the MyBatis Configuration, the DataSource and the SQL builder behind
 * select sessions. Once properties are set, buildSessionFactory creates a Configuration from the
 * DataSource under id when none was injected, wraps it in a SqlBuilder and loads SQL files
 * matching sqlPattern. buildSql can be called again to reload, and after the first build it clears
 * the builder's config first. openSession pairs the shared configuration and dataSource in a new
 * SelectExecutor per session, so the build must have run before sessions are opened.
 */
package cn.draratix.framework.jdbc.mybatis3.session;

import cn.draratix.framework.jdbc.common.session.SessionFactory;
import cn.draratix.framework.jdbc.mybatis3.builder.ConfigBuilder;
import cn.draratix.framework.jdbc.mybatis3.builder.SqlBuilder;
import cn.draratix.framework.jdbc.mybatis3.executor.SelectExecutor;

import javax.sql.DataSource;

import org.apache.ibatis.session.Configuration;
import org.springframework.beans.factory.InitializingBean;

/**
 * mybatis-session factory,
 * the factory instance managements sql and configuration and datasource.
 *
 */
public class MybatisSessionFactory implements SessionFactory, SelectSessionFactory, InitializingBean {

    /**
     * Passed to ConfigBuilder.build only when a Configuration has to be created.
     */
    protected String id = "default";
    /**
     * mybatis configuration
     */
    protected Configuration configuration;

    /**
     * datasource
     */
    protected DataSource dataSource;

    /**
     * sql properties file path
     */
    protected String propertiesPath;

    /**
     * scan sql file pattern
     */
    protected String sqlPattern = "classpath*:**/*.sql.xml";

    /**
     * product sql statement
     */
    protected SqlBuilder sqlXMLBuilder;

    /**
     * sql had builded sign
     */
    protected boolean isBuilded;

    public void afterPropertiesSet() throws Exception {
        this.buildSessionFactory();
    }

    public Object buildSessionFactory() throws Exception {
        if(configuration == null) {
            configuration = new ConfigBuilder(dataSource).build(id);
        }
        // A new SqlBuilder is made on every call, replacing one injected through setSqlXMLBuilder.
        sqlXMLBuilder = new SqlBuilder(configuration);
        buildSql();
        // Always returns null; the built state lives in the fields.
        return null;
    }

    public void buildSql() throws Exception {
        if(isBuilded) {
            sqlXMLBuilder.clearConfig();
        }
        sqlXMLBuilder.build(sqlPattern);
        isBuilded = true;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public String getId() {
        return id;
    }

    public String getPropertiesPath() {
        return propertiesPath;
    }

    public String getSqlPattern() {
        return sqlPattern;
    }

    public SqlBuilder getSqlXMLBuilder() {
        return sqlXMLBuilder;
    }

    public SelectSession openSession() {
        return new BaseSelectSession(new SelectExecutor(this.configuration, this.dataSource));
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPropertiesPath(String propertiesPath) {
        this.propertiesPath = propertiesPath;
    }

    public void setSqlPattern(String sqlPattern) {
        this.sqlPattern = sqlPattern;
    }

    public void setSqlXMLBuilder(SqlBuilder sqlXMLBuilder) {
        this.sqlXMLBuilder = sqlXMLBuilder;
    }
}
