/*
 * One handling step (time, unit, content). It is Serializable because BanLiProcessActivity reads a
 * list of them from an Intent extra.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import java.io.Serializable;

/**
 * 办理流程中的一步
 */
public class ProcessYes implements Serializable {
	private String time;	// 时间
	private String unit;	// 办理单位
	private String content;	// 办理情况

	public String getTime() {
		return time;
	}

	public String getUnit() {
		return unit;
	}

	public String getContent() {
		return content;
	}
}
