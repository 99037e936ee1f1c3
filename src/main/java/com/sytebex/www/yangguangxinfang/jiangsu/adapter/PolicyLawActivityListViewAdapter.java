/*
 * Binds policy and law entries to the policy_law_list_item layout, writing each entry's title and
 * publish time into the row's two TextViews. The adapter keeps the caller's list by reference and
 * uses the position as the item id.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytebex.www.yangguangxinfang.jiangsu.R;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.PolicyLawBean;

import java.util.List;

/**
 * 政策法规列表的适配器：显示标题和发布日期
 */
public class PolicyLawActivityListViewAdapter extends BaseAdapter {
	private Context context;
	private List<PolicyLawBean> list;

	public PolicyLawActivityListViewAdapter(Context context, List<PolicyLawBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the list's layout params
			// without adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.policy_law_list_item, parent, false);
		}
		// Both text views are rewritten on every call, so a recycled row never shows the previous
		// entry.
		PolicyLawBean bean = list.get(position);
		// 标题
		TextView titleTV = (TextView) convertView.findViewById(R.id.policy_law_list_item_title);
		titleTV.setText(bean.getTitle());
		// 发布日期
		TextView timeTV = (TextView) convertView.findViewById(R.id.policy_law_list_item_time);
		// AddTime is shown exactly as the server string, with no date formatting.
		timeTV.setText(bean.getAddTime());
		return convertView;
	}
}
