/*
 * Tree node: each city holds a list of nested CityVO children.
 */
package com.syvaren.vo.city;

import java.util.List;

public class CityVO {
	public int id;
	public String name;
	public List<CityVO> list;

}
