/*
 * Stand-in for the tree list library com.zhy.tree, which no registry serves:
 * one node of the tree (one bean), with its parent and children.
 */
package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

public class Node {
	String id;
	String pId;
	String name;
	// 是否展开
	boolean expanded;
	Node parent;
	List<Node> children = new ArrayList<Node>();

	Node(String id, String pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Node getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpanded() {
		return expanded;
	}

	// 层级，根节点为0
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
