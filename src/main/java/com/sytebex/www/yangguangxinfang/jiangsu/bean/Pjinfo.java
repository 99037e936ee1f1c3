/*
 * An evaluation record of type, grade and content, all strings with getters. It is Serializable,
 * so it can travel in an Intent extra.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.io.Serializable;

/**
 * 评价信息
 */
public class Pjinfo implements Serializable {
	private String type;	// 1：对责任单位评价 2：对信访部门评价
	private String grade;	// 满意程度
	private String content;	// 评价内容

	public String getType() {
		return type;
	}

	public String getGrade() {
		return grade;
	}

	public String getContent() {
		return content;
	}
}
