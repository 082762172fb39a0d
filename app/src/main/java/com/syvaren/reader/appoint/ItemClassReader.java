/*
 * Sends ITEM_CLASS_COMM for one beautid and parses the inherited result as a JSON array of
 * ItemClassVO.
 */
package com.syvaren.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.constant.ReaderCommands;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.vo.appoint.item.ItemClassVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：美容师项目分类
 * 输入参数：
 * 		beautid：美容师ID
 * 输出参数：ItemClassVO
 */
public class ItemClassReader extends ReaderBase {
	
	/**
	 * 构造方法
	 * @param beautid	美容师ID
	 * @throws Exception
	 */
	public ItemClassReader(String beautid) throws Exception {
		Map<String, String> paramMap = new HashMap<String, String>();
		// The value is put in every case, so a null beautid is stored as a null value in the map.
		paramMap.put("beautid", beautid);
		init(ReaderCommands.ITEM_CLASS_COMM, paramMap);
	}
	
	/**
	 * 获取美容师项目分类信息
	 * @return List<ItemClassVO>	美容师项目分类信息数组
	 */
	public List<ItemClassVO> getClassInfor() {
		// There is no try block here, so malformed JSON throws Gson's JsonSyntaxException to the
		// caller, and a null result returns null.
		TypeToken<List<ItemClassVO>> typeToken = new TypeToken<List<ItemClassVO>>() {};
	    return new Gson().fromJson(result, typeToken.getType());
	}
}
