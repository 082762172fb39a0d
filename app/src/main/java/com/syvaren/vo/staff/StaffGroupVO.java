/*
 * Gathers StaffChildVO entries under one shared pinyin key.
 */
package com.syvaren.vo.staff;

import java.util.List;

public class StaffGroupVO {

	public String pinyin;
	public List<StaffChildVO> list;
}
