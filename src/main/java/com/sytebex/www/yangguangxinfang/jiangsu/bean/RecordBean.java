/*
 * Local record of a petition number and its submit time. DataBaseUtil turns each non-static field
 * into a TEXT column with the same name, so renaming a field changes the column name.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

/**
 * 保存在手机上的信访记录（信访号和提交时间），由DataBaseUtil存入数据库
 */
public class RecordBean {
	// 信访号
	private String xinFangID;
	// 提交时间
	private String xinFangRecordTime;

	public String getXinFangID() {
		return xinFangID;
	}

	public void setXinFangID(String xinFangID) {
		this.xinFangID = xinFangID;
	}

	public String getXinFangRecordTime() {
		return xinFangRecordTime;
	}

	public void setXinFangRecordTime(String xinFangRecordTime) {
		this.xinFangRecordTime = xinFangRecordTime;
	}
}
