package com.sytebex.www.yangguangxinfang.jiangsu.constant;

import android.os.Environment;

/**
 * 常量
 */
public class MyConstants {
	/* 外部存储根目录 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
}
