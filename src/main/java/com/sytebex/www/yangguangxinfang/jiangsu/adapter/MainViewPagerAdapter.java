/*
 * A pager adapter with no pages. getCount returns 0, so the pager never asks getItem, which
 * returns null. The Context argument is not kept.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 主页ViewPager适配器（无页面）
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

	public MainViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}
}
