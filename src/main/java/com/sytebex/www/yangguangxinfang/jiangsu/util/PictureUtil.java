package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytebex.www.yangguangxinfang.jiangsu.constant.MyConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：上传前把图片缩小并压缩成JPEG
 */
public class PictureUtil {

	// 把path处的图片缩小到边长800像素左右，压缩后存为缓存目录中的文件name
	public static File bitmapToFile(String path, String name) throws FileNotFoundException {
		// 图片不存在
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > 800 || options.outHeight / options.inSampleSize > 800) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// 不是图片
		if (bitmap == null) {
			throw new FileNotFoundException(path);
		}
		File dir = new File(MyConstants.FILE_PATH, "江苏信访（群众）/cache");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
