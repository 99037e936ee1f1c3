/*
 * Holds one attachment's name and download path. It has getters only, so nothing in it sets the
 * fields.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

/**
 * 办理结果的附件
 */
public class AttachBean {
	private String AttachmentName;	// 附件名
	private String AttachmentPath;	// 附件下载地址

	public String getAttachmentName() {
		return AttachmentName;
	}

	public String getAttachmentPath() {
		return AttachmentPath;
	}
}
