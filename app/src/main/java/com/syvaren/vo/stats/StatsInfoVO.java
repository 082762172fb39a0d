/*
 * One node of a recursive statistics tree: each node holds its own StatsInfoVO children, and
 * Serializable lets a whole subtree be written as one object.
 */
package com.syvaren.vo.stats;

import java.io.Serializable;
import java.util.List;

public class StatsInfoVO  implements Serializable {

	public String id; //	String	编号；二级统计列表有编号，三级统计列表有缴纳
	public String title;//	String	名称
	public String col;//	String	列名；例如“营业额|20140601~20140630”，前两段用“|”分割
	public int type;//	int	是否列表
	public List<StatsInfoVO> child;//	array	统计列表下级菜单；数组个数0表示统计列表；大于0表示统计菜单
	public String sql;
	public String needChart;//是否需要生成图表
}
