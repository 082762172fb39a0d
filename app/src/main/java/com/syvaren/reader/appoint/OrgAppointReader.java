/*
 * Sends ORG_APPOINT_COMM with an empty parameter map and parses the inherited result as a JSON
 * array of OrgAppointVO.
 */
package com.syvaren.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.constant.ReaderCommands;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.vo.appoint.OrgAppointVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：机构信息
 * 输入参数：
 *
 * 输出参数：OrgAppointVO
 */
public class OrgAppointReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @throws Exception
	 */
	public OrgAppointReader() throws Exception {
		Map<String, String> paramMap = new HashMap<String, String>();
		init(ReaderCommands.ORG_APPOINT_COMM, paramMap);
	}
	/**
	 * 获取机构信息
	 * @return List<OrgAppointVO>	机构信息
	 */
	public List<OrgAppointVO> getList() {
		// Parse errors are not caught here, so malformed JSON throws JsonSyntaxException to the
		// caller, and a null result returns null.
		TypeToken<List<OrgAppointVO>> typeToken = new TypeToken<List<OrgAppointVO>>() {};
	    return new Gson().fromJson(result, typeToken.getType());
	}
}
