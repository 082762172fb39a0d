/*
 * Rewrites SQL so that a shared entity's table name becomes that name plus a suffix looked up from
 * the id. doDML or doGet must run first: they store the old and new names in instance fields, and
 * getSql uses them once and then clears them. For a class without a true static "_share" field the
 * fields stay as they were, so after a getSql the SQL passes through unchanged.
 */
package cn.draratix.framework.jdbc.hibernate3.share.strategy.support;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.jdbc.hibernate3.share.strategy.ShareStrategy;
import cn.draratix.framework.jdbc.hibernate3.util.HibernateUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AreaShareStrategy implements ShareStrategy {

	public static final String SHARE_FIELD_NAME = "_share";

	protected AreaShareMapping areaShareMapping;
	protected String oldTableName;
	protected String newTableName;

	private boolean needShare(Class<?> entityClass) {
		Boolean value = (Boolean) ReflectUtils.getStaticFieldValue(entityClass, SHARE_FIELD_NAME, false);
		// A missing or null static value counts as not shared.
		return value == null ? false : value.booleanValue();
	}

	private void transform(Class<?> clazz, Serializable id) {
		if (this.needShare(clazz)) {
			oldTableName = HibernateUtils.getTableName(clazz);
			// The suffix comes from characters 12 and 13 of the id; e.g. table T_ORDER with suffix
			// _x gives T_ORDER_x.
			newTableName = oldTableName + areaShareMapping.getSuffix(id);
		}
	}

	@Override
	public void doDML(Object entity, Serializable id) {
		this.transform(entity.getClass(), id);
	}

	@Override
	public void doGet(Class<?> entityClass, Serializable id) {
		this.transform(entityClass, id);
	}

	public AreaShareMapping getAreaShareMapping() {
		return areaShareMapping;
	}

	@Override
	public String getSql(String sql) {
		String target = sql;
		// Only the old table name as a whole identifier is rewritten; names that merely contain it
		// stay as they are.
		if (CheckUtils.isNoOneEmpty(oldTableName, newTableName)) {
			// quote and quoteReplacement keep regex symbols or $ in either name literal.
			target = Pattern.compile("\\b" + Pattern.quote(oldTableName) + "\\b").matcher(sql)
					.replaceAll(Matcher.quoteReplacement(newTableName));
		}
		// Clearing here ties each doDML or doGet to a single getSql; later SQL is unchanged until
		// the next transform.
		this.oldTableName = null;
		this.newTableName = null;
		return target;
	}

	public void setAreaShareMapping(AreaShareMapping areaShareMapping) {
		this.areaShareMapping = areaShareMapping;
	}

}
