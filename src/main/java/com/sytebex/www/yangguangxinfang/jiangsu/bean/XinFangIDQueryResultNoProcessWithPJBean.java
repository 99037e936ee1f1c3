/*
 * Result holder for an ID query that carries the ReData list and the evaluation list, each read
 * through its getter.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.util.List;

/**
 * 按信访号查询的结果：无办理流程，有评价
 */
public class XinFangIDQueryResultNoProcessWithPJBean {
	private List<ReData> ReData;
	private List<Pjinfo> Pjinfo;

	public List<ReData> getReData() {
		return ReData;
	}

	public List<Pjinfo> getPjinfo() {
		return Pjinfo;
	}
}
