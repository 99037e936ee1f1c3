/*
 * Node of the content-category tree. The three annotations mark the id, parent id and label for
 * the tree library, and only the parent id has a getter.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.bean;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

/**
 * 内容分类（分类树，action=Nrfl；字段名即服务器返回的Json键）
 */
public class NeiRongFenLeiBean {
	// 分类id
	@TreeNodeId
	private int AreaId;
	// 上级分类id，一级分类为0
	@TreeNodePid
	private int AreaParent;
	// 分类名称
	@TreeNodeLabel
	private String AreaName;

	public int getAreaParent() {
		return AreaParent;
	}
}
