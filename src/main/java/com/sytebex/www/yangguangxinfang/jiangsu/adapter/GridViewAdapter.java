/*
 * Backs the picture grid of a complaint. Cell 0 is always the add-picture tile, and cells 1 to n
 * show thumbnails of the image paths in the caller's list. Each position therefore maps to mPaths
 * index position - 1, which getItem and getView both follow.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytebex.www.yangguangxinfang.jiangsu.R;
import com.sytebex.www.yangguangxinfang.jiangsu.util.PictureUtil;

import java.util.ArrayList;

/**
 * 信访投诉的图片表格：第一格为“添加图片”，其后为已选择的图片
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mPaths;

	public GridViewAdapter(Context context, ArrayList<String> paths) {
		mContext = context;
		mPaths = paths;
	}

	@Override
	public int getCount() {
		// One extra cell is added for the add tile, so 3 paths give 4 cells and an empty list
		// gives just the tile.
		return mPaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Cell 0 has no item. Click handlers must test for position 0 before using the returned
		// path.
		return position == 0 ? null : mPaths.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
		TextView text = (TextView) convertView.findViewById(R.id.grid_item_text);
		if (position == 0) {
			image.setImageResource(R.drawable.add_picture);
			// Visibility is set in both branches because a recycled view may come from the other
			// kind of cell.
			text.setVisibility(View.VISIBLE);
		} else {
			// 缩略图：边长缩小到200像素左右
			image.setImageBitmap(PictureUtil.decodeBitmap(mPaths.get(position - 1), 200));
			text.setVisibility(View.GONE);
		}
		return convertView;
	}
}
