/*
 * Sends BEAUTY_APPOINT_COUNT_COMM with no parameter map and parses the inherited result text into
 * a BeautyAppointCountVO.
 */
package com.syvaren.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.constant.ReaderCommands;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.vo.appoint.BeautyAppointCountVO;

/**
 * 功能描述：美容师预约人数统计
 * 输入参数：
 * 输出参数：BeautyAppointCountVO
 */
public class BeautyAppointCountReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @throws Exception 
	 */
	public BeautyAppointCountReader() throws Exception {
		init(ReaderCommands.BEAUTY_APPOINT_COUNT_COMM);
	}
	
	/**
	 * 获取美容师预约人数统计信息VO
	 * @return BeautyAppointCountVO	美容师预约人数统计信息VO
	 */
	public BeautyAppointCountVO getAppointCountInfo() {
		// Stays null when parsing throws, or when result is null because Gson returns null for
		// null input, so callers must check for null.
		BeautyAppointCountVO countVO = null;
		try {
		    TypeToken<BeautyAppointCountVO> typeTokenCount = new TypeToken<BeautyAppointCountVO>() {};
		    countVO = new Gson().fromJson(result, typeTokenCount.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countVO;
	}
}
