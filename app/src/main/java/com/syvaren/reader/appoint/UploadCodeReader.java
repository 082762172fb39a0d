package com.syvaren.reader.appoint;

import com.syvaren.reader.base.ReaderBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：上传二维码
 * 输入参数：
 * 		a_code：扫描到的二维码内容
 * 输出参数：NULL
 */
public class UploadCodeReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @param code	扫描到的二维码内容
	 * @throws Exception 
	 */
	public UploadCodeReader(String code) throws Exception {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("a_code", code);
		// Uses a raw command number rather than a named ReaderCommands constant.
		init(208, paramMap);
	}
}
