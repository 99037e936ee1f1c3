/*
 * Downloads from the single URL given at construction, either as a UTF-8 string or as a file under
 * the app folder on external storage. Results go to a Handler: message 1 carries the percent in
 * arg1, message 3 means done and message 4 means any failure. Each call opens its own connection
 * with the same timeouts. downloadFile is downloadFileOfSize with no given size. The calls block
 * on network I/O, so they must run off the main thread.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.http;

import android.os.Handler;

import com.sytebex.www.yangguangxinfang.jiangsu.constant.MyConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载版本信息和文件
 */
public class HttpDownload {
	/* 下载中 */
	private static final int GETTING_DATA = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 3;
	/* 连接服务器出错 */
	private static final int CONNECT_ERROR = 4;
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	private String url;

	public HttpDownload(String url) {
		this.url = url;
	}

	/**
	 * 下载文本，连接服务器出错时发送消息4并返回null
	 */
	public String downloadXML(Handler handler) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			// The whole body is buffered in memory first and then decoded as UTF-8, whatever
			// charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception ends here, including a malformed URL or an HTTP error status raised by
			// getInputStream. The caller gets null as well as message 4.
			handler.sendEmptyMessage(CONNECT_ERROR);
			return null;
		}
	}

	/**
	 * 下载文件，按Content-Length计算进度
	 */
	public void downloadFile(String fileName, Handler handler) {
		downloadFileOfSize(fileName, handler, null);
	}

	/**
	 * 下载文件到 FILE_PATH/江苏信访（群众）/fileName，按给定的大小（字节数）计算进度（为null时按Content-Length）；
	 * 下载中发送消息1（arg1为百分比），结束发送消息3，出错时删除未下完的文件并发送消息4
	 */
	public void downloadFileOfSize(String fileName, Handler handler, String fileSize) {
		File dir = new File(MyConstants.FILE_PATH + "江苏信访（群众）");
		// The result of mkdirs is ignored; it returns false when the folder already exists.
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			// A given size string wins over the header, and it must parse as a long, or the
			// download fails with message 4.
			long total = fileSize == null ? conn.getContentLength() : Long.parseLong(fileSize);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long count = 0;
			int progress = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// 百分比变化时更新进度条
				if (count * 100 / total != progress) {
					progress = (int) (count * 100 / total);
					handler.obtainMessage(GETTING_DATA, progress, 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			handler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is removed, so a later existence check on this path does not find a
			// half-written download.
			file.delete();
			handler.sendEmptyMessage(CONNECT_ERROR);
		}
	}
}
