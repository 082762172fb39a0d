/*
 * Builds a query from AppointWeekQryVO fields, sends BEAUTY_APPOINT_WEEK_COMM, and parses the
 * "result" member of the inherited reqResult JSON into a list of BeautyAppointInfoVO. When that
 * data is short or unreadable, it falls back to an empty list.
 */
package com.syvaren.reader.appoint;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.constant.ReaderCommands;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.vo.appoint.AppointWeekQryVO;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：美容师一周预约信息
 * 输入参数：
 * 		beautid：美容师ID
 * 		storeid：门店ID
 *      startDate：开始日期
 *      endDate：结束日期
 *      statusFlag：状态标识
 *      firstRow：偏移量
 *      fetchSize：每页长度
 * 输出参数：BeautyAppointInfoVO
 */
public class BeautyAppointWeekReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @param qryVO	查询VO
	 * @throws Exception
	 */
	public BeautyAppointWeekReader(AppointWeekQryVO qryVO) throws Exception {
		// qryVO must be non-null. The text fields are sent only when non-empty, and statusFlag,
		// firstRow and fetchSize only when non-null, as String.valueOf text. So firstRow 0 and
		// fetchSize 10 are sent as "0" and "10".
		Map<String, String> paramMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(qryVO.beautid)) {
			paramMap.put("beautid", qryVO.beautid);
		}
		if (!TextUtils.isEmpty(qryVO.storeid)) {
			paramMap.put("storeid", qryVO.storeid);
		}
		if (!TextUtils.isEmpty(qryVO.startDate)) {
			paramMap.put("startDate", qryVO.startDate);
		}
		if (!TextUtils.isEmpty(qryVO.endDate)) {
			paramMap.put("endDate", qryVO.endDate);
		}
		if (qryVO.statusFlag != null) {
			paramMap.put("statusFlag", String.valueOf(qryVO.statusFlag));
		}
		if (qryVO.firstRow != null) {
			paramMap.put("firstRow", String.valueOf(qryVO.firstRow));
		}
		if (qryVO.fetchSize != null) {
			paramMap.put("fetchSize", String.valueOf(qryVO.fetchSize));
		}
		init(ReaderCommands.BEAUTY_APPOINT_WEEK_COMM, paramMap);
	}

	/**
	 * 获取预约的记录信息
	 * @return List<BeautyAppointInfoVO>	预约的记录信息数组
	 */
	public List<BeautyAppointInfoVO> getAppointList() {
		List<BeautyAppointInfoVO> appointList = null;
		try {
			// getString throws when the "result" key is missing, which lands in the catch below
			// and gives an empty list.
			JSONObject jsonObj = new JSONObject(reqResult);
			String appointData = jsonObj.getString("result");
			// Text shorter than 10 characters counts as no records. For example, "[]" has length 2
			// and yields an empty list without calling Gson.
			if (appointData != null && appointData.length() >= 10) {
			    TypeToken<List<BeautyAppointInfoVO>> typeToken = new TypeToken<List<BeautyAppointInfoVO>>() {};
			    appointList = new Gson().fromJson(appointData, typeToken.getType());
			} else {
				appointList = new ArrayList<BeautyAppointInfoVO>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			appointList = new ArrayList<BeautyAppointInfoVO>();
		}
		return appointList;
	}
}
