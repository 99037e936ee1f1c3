/*
 * Checks FILE_PATH + dirName + "/" + fileName on external storage. The check also returns true if
 * a directory has that name.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import com.sytebex.www.yangguangxinfang.jiangsu.constant.MyConstants;

import java.io.File;

/**
 * 文件工具
 */
public class MyFile {

	/**
	 * 判断外部存储中 dirName 文件夹下的文件是否存在
	 */
	public static boolean isFileExit(String dirName, String fileName) {
		return new File(MyConstants.FILE_PATH + dirName, fileName).exists();
	}
}
