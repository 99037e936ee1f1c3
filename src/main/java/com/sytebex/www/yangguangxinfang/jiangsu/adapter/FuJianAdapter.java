/*
 * Lists attachments by name. The adapter keeps a reference to the caller's AttachBean list, so
 * later changes to that list show only after notifyDataSetChanged. Each row is the platform
 * one-line item with text1 set to the attachment name.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytebex.www.yangguangxinfang.jiangsu.bean.AttachBean;

import java.util.List;

/**
 * 附件列表的适配器，每一项显示附件名
 */
public class FuJianAdapter extends BaseAdapter {
	private Context mContext;
	private List<AttachBean> mList;

	public FuJianAdapter(Context context, List<AttachBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// attachment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Only its text is reset, so every call must set the
		// text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(mList.get(position).getAttachmentName());
		return convertView;
	}
}
