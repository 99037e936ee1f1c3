/*
 * Result holder for an ID query that carries all three lists: letter data, handling steps and
 * evaluations. Each list is read through its own getter.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.util.List;

/**
 * 按信访号查询的结果：有办理流程，有评价
 */
public class XinFangIDQueryResultWithProcessWithPJBean {
	private List<ReData> ReData;
	private List<ProcessYes> Process;
	private List<Pjinfo> Pjinfo;

	public List<ReData> getReData() {
		return ReData;
	}

	public List<ProcessYes> getProcess() {
		return Process;
	}

	public List<Pjinfo> getPjinfo() {
		return Pjinfo;
	}
}
