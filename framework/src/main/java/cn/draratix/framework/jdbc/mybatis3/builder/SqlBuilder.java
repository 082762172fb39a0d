/*
 * Loads XML files whose root is <sqls> into a MyBatis Configuration, registering each <sql> child
 * as a prepared SELECT under a namespace and recording its attributes in a static map keyed by the
 * full statement id. build resolves a location pattern and passes each resource's stream to parse.
 * clearConfig empties the configuration's registries and that map so the files can be parsed
 * again.
 */
package cn.draratix.framework.jdbc.mybatis3.builder;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.ReflectUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.StatementType;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.scripting.LanguageDriver;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.Resource;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SqlBuilder {

	/**
	 * This map is static, so every SqlBuilder shares it; a repeated id overwrites the earlier
	 * entry.
	 */
	public static final Map<String, Properties> sqlProperties = new HashMap<String, Properties>();
	private Configuration configuration;

	public SqlBuilder(Configuration mybatisConfiguration) {
		super();
		this.configuration = mybatisConfiguration;
	}

	private void addSqlProperties(String sqlId, XNode context) {
		Properties properties = null;

		NamedNodeMap attrs = context.getNode().getAttributes();
		properties = new Properties();
		Node attr = null;
		for (int i = 0; i < attrs.getLength(); i++) {
			attr = attrs.item(i);
			properties.put(attr.getNodeName(), attr.getNodeValue());
		}

		sqlProperties.put(sqlId, properties);
	}

	/**
	 * Reads a private field declared on the configuration's runtime class and empties it if it is
	 * a Map or Set. That class must be Configuration itself, since a subclass does not declare
	 * these fields and getDeclaredField would throw.
	 */
	private void clearField(String fieldName) throws Exception {
		Class<?> clazz = configuration.getClass();
		Field field;
		field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		Object value = field.get(configuration);
		if (ReflectUtils.isParent(value.getClass(), Map.class)) {
			((Map<?, ?>) value).clear();
		} else if (ReflectUtils.isParent(value.getClass(), Set.class)) {
			((Set<?>) value).clear();
		}
	}

	private void parseSql(MapperBuilderAssistant builderAssistant, XNode node) {
		Class<?> paramClass = Object.class;
		// Prefixes the id with the current namespace; e.g. namespace order and id list give
		// order.list.
		String fullSqlId = builderAssistant.applyCurrentNamespace(node.getStringAttribute("id"), false);
		LanguageDriver langDriver = new XMLLanguageDriver();
		// The XML language driver builds the SQL source, so dynamic tags in the element body are
		// parsed.
		builderAssistant
				.addMappedStatement(fullSqlId, langDriver.createSqlSource(configuration, node, paramClass), StatementType.PREPARED,
						SqlCommandType.SELECT, null, null, null, Object.class, null, null, null, false, true, false, new NoKeyGenerator(),
						null, null, null, langDriver, null);
		addSqlProperties(fullSqlId, node);
	}

	public void build(String locationPattern) throws Exception {
		Resource[] resources = IOUtils.loadResource(locationPattern);
		// If no resources are found, this only logs. A failing file stops the loop after its
		// stream is closed.
		if (CheckUtils.isNotEmpty(resources)) {
			for (Resource resource : resources) {
				InputStream inputStream = null;
				try {
					inputStream = resource.getInputStream();
					if (inputStream != null) {
						this.parse(inputStream, resource.getFilename());
					}
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}

			}
		} else {
			LogUtils.info("Resources are not exist, pathPattern is: " + locationPattern);
		}
	}

	/**
	 * Run this before parsing the same files again, or their ids and loaded-resource entries would
	 * remain registered.
	 */
	public void clearConfig() throws Exception {
		clearField("mappedStatements");
		clearField("caches");
		clearField("resultMaps");
		clearField("parameterMaps");
		clearField("keyGenerators");
		clearField("sqlFragments");
		clearField("loadedResources");

		sqlProperties.clear();
	}

	public void parse(InputStream inputStream, String resource) throws Exception {
		LogUtils.info("Begin parser sql file: " + resource);
		MapperBuilderAssistant assistant;

		try {
			assistant = new MapperBuilderAssistant(configuration, resource);
			XPathParser parser = new XPathParser(inputStream, false, configuration.getVariables(), new XMLMapperEntityResolver());
			XNode context = parser.evalNode("/sqls");
			String namespace = context.getStringAttribute("id");
			// If <sqls> has no id, the namespace is the file name up to its first dot:
			// order.sql.xml gives order. A name with no dot makes substring throw, which is
			// wrapped below.
			assistant.setCurrentNamespace(CheckUtils.isEmpty(namespace) ? resource.substring(0, resource.indexOf(".")) : namespace);
			List<XNode> list = context.evalNodes("sql");
			for (XNode xNode : list) {
				parseSql(assistant, xNode);
			}
			// The file is marked loaded only after all its statements are registered.
			configuration.addLoadedResource(resource);
		} catch (Exception e) {
			LogUtils.error("file parsers fail: " + resource + ", reason: " + e.getMessage(), e);
			// Any failure, including a statement id the configuration already holds, is logged and
			// rethrown with the file name.
			throw new Exception("file parsers fail: " + resource + ", reason: " + e.getMessage(), e);
		}
	}
}
