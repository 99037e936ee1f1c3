/*
 * Result holder for an ID query that carries the ReData list and the handling steps, each read
 * through its getter, with no evaluations.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.util.List;

/**
 * 按信访号查询的结果：有办理流程，无评价
 */
public class XinFangIDQueryResultWithProcessNoPJBean {
	private List<ReData> ReData;
	private List<ProcessYes> Process;

	public List<ReData> getReData() {
		return ReData;
	}

	public List<ProcessYes> getProcess() {
		return Process;
	}
}
