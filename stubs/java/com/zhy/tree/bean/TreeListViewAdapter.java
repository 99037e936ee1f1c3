/*
 * Stand-in for the tree list library com.zhy.tree, which no registry serves:
 * shows a list of beans as a tree in a ListView. The beans mark their fields with @TreeNodeId,
 * @TreeNodePid and @TreeNodeLabel; a node whose parent id matches no node is a root. Nodes above
 * defaultExpandLevel start expanded; a tap on a row expands or collapses it and is reported to
 * the OnTreeNodeClickListener.
 */
package com.zhy.tree.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	// 所有根节点
	private List<Node> mRoots = new ArrayList<Node>();
	// 当前显示的节点
	private List<Node> mVisibleNodes = new ArrayList<Node>();
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
		mContext = context;
		// 由注解的字段生成节点
		List<Node> nodes = new ArrayList<Node>();
		Map<String, Node> byId = new HashMap<String, Node>();
		for (T t : datas) {
			String id = null, pId = null, name = null;
			for (Field f : t.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (f.isAnnotationPresent(TreeNodeId.class)) {
					id = String.valueOf(f.get(t));
				} else if (f.isAnnotationPresent(TreeNodePid.class)) {
					pId = String.valueOf(f.get(t));
				} else if (f.isAnnotationPresent(TreeNodeLabel.class)) {
					name = String.valueOf(f.get(t));
				}
			}
			Node node = new Node(id, pId, name);
			nodes.add(node);
			byId.put(id, node);
		}
		// 连接父子节点
		for (Node node : nodes) {
			Node parent = byId.get(node.pId);
			if (parent != null && parent != node) {
				node.parent = parent;
				parent.children.add(node);
			} else {
				mRoots.add(node);
			}
		}
		for (Node node : nodes) {
			node.expanded = node.getLevel() < defaultExpandLevel;
		}
		refresh();
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = mVisibleNodes.get(position);
				if (!node.isLeaf()) {
					node.expanded = !node.expanded;
					refresh();
				}
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	// 重新计算显示的节点（展开节点的子节点可见）
	private void refresh() {
		mVisibleNodes.clear();
		addVisible(mRoots);
		notifyDataSetChanged();
	}

	private void addVisible(List<Node> nodes) {
		for (Node node : nodes) {
			mVisibleNodes.add(node);
			if (node.expanded) {
				addVisible(node.children);
			}
		}
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(mVisibleNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
