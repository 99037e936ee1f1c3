/*
 * Reports whether a package is installed by asking PackageManager for its info.
 * NameNotFoundException means it is absent, and any other exception propagates.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查应用是否已安装
 */
public class CheckPAPKExist {

	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
