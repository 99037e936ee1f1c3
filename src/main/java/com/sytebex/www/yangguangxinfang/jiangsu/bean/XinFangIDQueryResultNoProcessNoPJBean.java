/*
 * Result holder for an ID query that carries only the ReData list.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.util.List;

/**
 * 按信访号查询的结果：无办理流程，无评价
 */
public class XinFangIDQueryResultNoProcessNoPJBean {
	private List<ReData> ReData;

	public List<ReData> getReData() {
		return ReData;
	}
}
