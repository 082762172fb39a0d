/*
 * Gives subclasses a protected CommonDao; with no such bean and no property set, the field stays
 * null.
 */
package cn.draratix.framework.service.base;

import cn.draratix.framework.jdbc.common.dao.CommonDao;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * service基类
 */
public class AbstractService {

	protected CommonDao dao;

	/**
	 * Set as the "dao" property, or autowired when annotation config is on and a CommonDao bean
	 * exists.
	 */
	@Autowired(required = false)
	public void setDao(CommonDao dao) {
		this.dao = dao;
	}
}
