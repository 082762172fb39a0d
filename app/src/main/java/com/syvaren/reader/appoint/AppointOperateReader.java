package com.syvaren.reader.appoint;

import com.syvaren.constant.ReaderCommands;
import com.syvaren.reader.base.ReaderBase;

import java.util.Map;

/**
 * 功能描述：预约操作
 * 输入参数：
 * 输出参数：
 */
public class AppointOperateReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @param paramMap	参数Map
	 * @throws Exception 
	 */
	public AppointOperateReader(Map<String, String> paramMap) throws Exception {
		// The caller's map is sent unchanged as the request parameters for this command.
		init(ReaderCommands.APPOINT_OPERATORE_COMM, paramMap);
	}
}
