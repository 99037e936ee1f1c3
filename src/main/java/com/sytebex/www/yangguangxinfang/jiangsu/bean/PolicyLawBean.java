/*
 * One policy or law list entry: id, title and publish time, all strings read through getters.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

/**
 * 政策法规列表项（字段名即服务器返回的Json键）
 */
public class PolicyLawBean {
	// 法规id
	private String Id;
	// 标题
	private String Title;
	// 发布时间
	private String AddTime;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getAddTime() {
		return AddTime;
	}
}
