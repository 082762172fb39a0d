/*
 * Loads the XML config into an OcsCacheModel, then checks and completes that model in place.
 * doLoad finds the resource, parses it and calls init. init makes sure a default section exists
 * and, if onlyUse is set, cuts the connection list down to that entry. It then fills missing loop
 * counts on connections, and checks that each cache has a unique name and a connection that
 * exists, copying default time unit, expiry and timeout into any fields left unset. Problems are
 * thrown as exceptions rather than left in the model.
 */
package cn.draratix.framework.cache.ocs.config;

import cn.draratix.framework.cache.ocs.config.model.CacheModel;
import cn.draratix.framework.cache.ocs.config.model.ConnectModel;
import cn.draratix.framework.cache.ocs.config.model.DefaultConfigModel;
import cn.draratix.framework.cache.ocs.config.model.OcsCacheModel;
import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.core.io.Resource;

/**
 * OCS配置文件管理
 */
public class ConfigManager {

	protected OcsCacheModel ocsCacheModel;

	protected List<CacheModel> cacheList = new ArrayList<CacheModel>();// 缓存的配置信息

	protected String configPath;// 配置信息文件的路径

	/**
	 * 构造函数
	 *
	 * @param configPath 配置文件路径
	 */
	public ConfigManager(String configPath) throws Exception {
		super();
		this.configPath = configPath;
		this.doLoad();
	}

	/**
	 * 加载配置文件
	 */
	public void doLoad() throws Exception {
		cacheList.clear();// 清空缓存
		Resource resource = IOUtils.loadOneResource(configPath);
		if (resource == null)
			throw new Exception("未能找到配置文件【" + configPath + "】！");
		ocsCacheModel = XmlUtils.toObject(resource, OcsCacheModel.class);
		if (ocsCacheModel == null)
			throw new Exception("加载OCS配置失败！");
		this.init();
	}

	/**
	 * @return the ocsCacheModel
	 */
	public OcsCacheModel getConfig() {
		return ocsCacheModel;
	}

	/**
	 * 初始化配置信息
	 */
	protected void init() {
		CheckUtils.checkNotNull(ocsCacheModel, "%s必须设置！");
		//创建默认的配置对象
		if (ocsCacheModel.getDefaultConfig() == null)
			ocsCacheModel.setDefaultConfig(new DefaultConfigModel());
		// 完善默认参数配置信息
		ocsCacheModel.getDefaultConfig().refresh();

		// This narrowing runs before any cache is checked, so a cache can only resolve to the
		// onlyUse connection; the first entry with that name wins.
		if (CheckUtils.isNotEmpty(ocsCacheModel.getDefaultConfig().getOnlyUse())) {//只使用一个连接配置
			List<ConnectModel> list = new ArrayList<>();
			for (ConnectModel model : ocsCacheModel.getConnect()) {
				if (ocsCacheModel.getDefaultConfig().getOnlyUse().equals(model.getName())) {
					list.add(model);
					break;
				}
			}
			if (CheckUtils.isEmpty(list))
				throw new RuntimeException("通过“onlyUse”【" + ocsCacheModel.getDefaultConfig().getOnlyUse() + "】未找到指定的连接信息");
			// The parsed connection list is replaced, so the pool built from it opens only this
			// one connection.
			ocsCacheModel.setConnect(list);
		}
		for (ConnectModel connect : ocsCacheModel.getConnect()) {//初始化连接配置信息
			this.init(connect);
		}
		// If two caches are both named "user", the second one throws before it is initialised.
		Set<String> names = new HashSet<>();
		for (CacheModel model : ocsCacheModel.getCache()) {//初始化缓存配置信息
			if (names.contains(model.getName()))
				throw new RuntimeException("缓存名【" + model.getName() + "】已重复！");
			names.add(model.getName());
			this.init(model);
		}
	}

	protected void init(CacheModel model) {
		CheckUtils.checkNotNull(model, "%s必须设置！");
		List<ConnectModel> connectList = ocsCacheModel.getConnect();
		DefaultConfigModel defaultConfig = ocsCacheModel.getDefaultConfig();
		// onlyUse overrides whatever connection the cache itself names; otherwise a blank
		// connection falls back to the default one.
		if (CheckUtils.isNotEmpty(defaultConfig.getOnlyUse()))//只使用一个连接配置
			model.setConnect(defaultConfig.getOnlyUse());
		else if (CheckUtils.isEmpty(model.getConnect())) {//没有指定连接
			if (CheckUtils.isEmpty(defaultConfig.getConnect()))//默认配置中也没有公用的
				throw new RuntimeException("缓存【" + model.getName() + "】未指定连接池，同时默认配置中也未设置默认的连接池！");
			else
				model.setConnect(defaultConfig.getConnect());//使用通用默认的
		}
		// Set only when the named connection is in the list, which after narrowing holds just the
		// onlyUse entry.
		boolean flag = false;
		for (ConnectModel connect : connectList) {
			if (connect.getName().equals(model.getConnect())) {
				// Defaults fill only unset fields: a cache with expire 60 keeps 60, while one
				// without expire takes the default.
				if (CheckUtils.isEmpty(model.getTimeUnit()))
					model.setTimeUnit(defaultConfig.getTimeUnit());
				if (model.getExpire() == null)
					model.setExpire(defaultConfig.getExpire());
				if (model.getTimeout() == null)
					model.setTimeout(defaultConfig.getTimeout());
				flag = true;
				break;
			}
		}
		// A cache that names a missing connection fails here, before any Cache object is built
		// from it.
		if (!flag)
			throw new RuntimeException("未找到缓存【" + model.getName() + "】的连接池【" + model.getConnect() + "】！");
	}

	protected void init(ConnectModel connect) {
		CheckUtils.checkNotNull(connect, "%s必须设置！");
		DefaultConfigModel defaultConfig = ocsCacheModel.getDefaultConfig();
		// Connections with no loop count take the default, so connectByLoop always gets a value
		// from the config.
		if (CheckUtils.isEmpty(connect.getLoop()))
			connect.setLoop(defaultConfig.getLoop());
	}
}
