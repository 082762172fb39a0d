/*
 * Sends BEAUTY_APPOINT_DAY_COMM with optional beautid, storeid and date parameters. It then parses
 * the inherited result as a JSON array of BeautyInfoVO, and getBeautyInfo returns only the first
 * element.
 */
package com.syvaren.reader.appoint;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.constant.ReaderCommands;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：美容师当日预约信息
 * 输入参数：
 * 		beautid：美容师ID
 * 		storeid：门店ID
 * 输出参数：BeautyInfoVO
 */
public class BeautyAppointDayReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @param beautid	美容师Id
	 * @param storeid	门店Id
	 * @throws Exception
	 */
	public BeautyAppointDayReader(String beautid, String storeid, String date) throws Exception {
		Map<String, String> paramMap = new HashMap<String, String>();
		// TextUtils.isEmpty skips both null and "" for the two IDs, but date is skipped only when
		// null, so an empty date is still sent. Example: ("b1", null, "") gives {beautid=b1,
		// date=""}.
		if (!TextUtils.isEmpty(beautid)) {
			paramMap.put("beautid", beautid);
		}
		if (!TextUtils.isEmpty(storeid)) {
			paramMap.put("storeid", storeid);
		}
		if (date != null) {
			paramMap.put("date", date);
		}
		init(ReaderCommands.BEAUTY_APPOINT_DAY_COMM, paramMap);
	}
	
	/**
	 * 获取美容师预约信息数组
	 * @return List<BeautyInfoVO>	美容师预约信息数组
	 */
	public List<BeautyInfoVO> getBeautyInfoList() {
		// Null when parsing throws or result is null.
		List<BeautyInfoVO> beautyList = null;
		try {
		    TypeToken<List<BeautyInfoVO>> typeToken = new TypeToken<List<BeautyInfoVO>>() {};
		    beautyList = new Gson().fromJson(result, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beautyList;
	}
	
	/**
	 * 获取美容师预约信息
	 * @return BeautyInfoVO	美容师预约信息
	 */
	public BeautyInfoVO getBeautyInfo() {
		List<BeautyInfoVO> beautyList = getBeautyInfoList();
		// An empty list and a null list both give null, so callers cannot tell "no appointments"
		// from a parse failure.
		if (beautyList != null && beautyList.size() > 0) {
			return beautyList.get(0);
		} else {
			return null;
		}
	}
}
