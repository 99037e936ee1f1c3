package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

/**
 * 问题属地（地区树，action=Xfdz；字段名即服务器返回的Json键）
 */
public class WenTiShuDiBean {
	// 地区id
	@TreeNodeId
	private String AreaId;
	// 上级地区id，省为"0"
	@TreeNodePid
	private String AreaParent;
	// 地区名称
	@TreeNodeLabel
	private String AreaName;
}
