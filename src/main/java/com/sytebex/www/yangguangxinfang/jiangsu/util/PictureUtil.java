/*
 * Shrinks images by power-of-two sampling. decodeBitmap first reads only the bounds, doubles
 * inSampleSize until both sides fit maxSide, then decodes the file. bitmapToFile uses it with a
 * limit of 800 and writes the result as a JPEG at quality 60 into the cache folder under the app
 * directory.
 */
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
		Bitmap bitmap = decodeBitmap(path, 800);
		// 不是图片
		if (bitmap == null) {
			throw new FileNotFoundException(path);
		}
		File dir = new File(MyConstants.FILE_PATH, "江苏信访（群众）/cache");
		dir.mkdirs();
		File file = new File(dir, name);
		// Opening the stream replaces any file with the same name. If the file cannot be created,
		// this throws the declared FileNotFoundException.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	// 按边长maxSide左右缩小解码图片（不是图片时为null）
	public static Bitmap decodeBitmap(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For a 3000x2000 image and maxSide 800, the sample size goes 1, 2, then 4, where 750x500
		// fits. A file that is not an image leaves the bounds at -1, so the loop is skipped and
		// the second decode returns null.
		while (options.outWidth / options.inSampleSize > maxSide || options.outHeight / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
