/*
 * Basic data of one petition letter. It is Serializable because IDNumQueryResultActivity receives
 * a list of them through an Intent extra. Every flag is a string, so callers compare isxf and
 * isend as text, for example "-11" and "1", not as numbers.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.io.Serializable;

/**
 * 信访件的基本信息（查询结果中的 ReData）
 */
public class ReData implements Serializable {
	private String id;			// 信访号
	private String visitorname;	// 信访人姓名
	private String title;		// 标题
	private String result;		// 办理结果（html）
	private String isxf;		// -11：无效信件
	private String isend;		// 1：已办结

	public String getId() {
		return id;
	}

	public String getVisitorname() {
		return visitorname;
	}

	public String getTitle() {
		return title;
	}

	public String getResult() {
		return result;
	}

	public String getIsxf() {
		return isxf;
	}

	public String getIsend() {
		return isend;
	}
}
