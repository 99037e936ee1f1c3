/*
 * Wraps the ReData list returned by a name and ID-number query, read through its getter.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.util.List;

/**
 * 按姓名和身份证号查询的结果
 */
public class IDNumQueryResultBean {
	private List<ReData> ReData;

	public List<ReData> getReData() {
		return ReData;
	}
}
