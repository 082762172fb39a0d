/*
 * Requests getVersionInfo.do with a reqType query, then reads the "version" member of the
 * inherited reqResult JSON as an Upgrade. getNew and isNew both parse again through getInfo on
 * each call.
 */
package com.syvaren.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.vo.Upgrade;

import org.json.JSONObject;

/**
 * 功能描述：版本检查。
 * 输入参数： reqType：接入方式
 * 输出参数：Upgrade
 */
public class VersionCheckReader extends ReaderBase {

	/**
	 * 构造方法
	 * 
	 * @throws Exception
	 */
	public VersionCheckReader() throws Exception {
		super("getVersionInfo.do");
		init("reqType=" + GlobalConstant.REQ_TYPE);
	}

	/**
	 * 取得新版本信息
	 * @return	新版本信息，解析失败时为空
	 */
	public Upgrade getNew() {
		return getInfo();
	}

	/**
	 * 判断是否有新版本。
	 * @return	服务端版本高于当前版本时为true
	 */
	public boolean isNew() {
		Upgrade po = getInfo();
		// True only when an Upgrade was parsed and GlobalConstant.VERSION orders before its
		// version under compareTo, so a parse failure gives false.
		if (po != null && GlobalConstant.VERSION.compareTo(po.version) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * 取得新版本信息。
	 * @return	新版本信息
	 */
	public Upgrade getInfo() {
		// Null when reqResult is not JSON, lacks "version", or holds a value Gson cannot read as
		// an Upgrade.
		Upgrade po = null;
		try {
			JSONObject jsonObj = new JSONObject(reqResult);
			String versionStr = jsonObj.getString("version");
			TypeToken<Upgrade> typeToken = new TypeToken<Upgrade>() {};
		    po = new Gson().fromJson(versionStr, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return po;
	}
}
