/*
 * Returns true only when an active network exists and reports connected. With no active network
 * the info is null, giving false. The call needs the network-state permission.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class MyNetwork {

	/**
	 * 判断是否有已连接的网络
	 */
	public static boolean getAvailableNetWorkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
