/*
 * Draws each visible node row for the tree adapter from the com.zhy tree library. The superclass
 * builds Node objects from the annotated bean fields and decides which nodes are visible. This
 * class only fills a list_item row with an expand mark, the node name and a left indent that grows
 * with the node's level.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytebex.www.yangguangxinfang.jiangsu.R;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * 树形菜单的适配器：每行显示展开标记（+ 可展开，- 已展开）和节点名称，按层级缩进
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	/**
	 * The IllegalAccessException declared here comes from the superclass constructor and is passed
	 * on to the caller.
	 */
	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// mContext is the Context stored by the superclass.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
		}
		TextView mark = (TextView) convertView.findViewById(R.id.list_item_mark);
		TextView name = (TextView) convertView.findViewById(R.id.list_item_name);
		// A leaf gets an empty mark. A parent shows "-" when expanded and "+" when collapsed.
		if (node.isLeaf()) {
			mark.setText("");
		} else {
			mark.setText(node.isExpanded() ? "-" : "+");
		}
		name.setText(node.getName());
		// 按层级缩进
		int indent = (int) ((node.getLevel() * 24 + 8) * mContext.getResources().getDisplayMetrics().density);
		// Only the left padding changes. It is set on every call because a recycled row may come
		// from another level.
		convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
		return convertView;
	}
}
