/*
 * Downloads a file from a URL into a fixed folder under MyConstants.FILE_PATH through a chain of
 * AlertDialogs, then opens it. The entry points showNoticeDialog, downloadFile and
 * startDownloadFile first ask MyFile.isFileExit whether the file is already there. If it is not,
 * showDownloadDialog shows a progress dialog and starts DownloadFileThread, which hands
 * progressHandler to HttpDownload. The handler moves the progress bar on GETTING_DATA messages; on
 * DOWN_OVER it closes the dialog and either tells where an archive was saved or opens the file by
 * its ending. Because the handler uses mprogressBar and downloadDialog, showDownloadDialog must
 * set them before the thread posts anything.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sytebex.www.yangguangxinfang.jiangsu.R;
import com.sytebex.www.yangguangxinfang.jiangsu.constant.MyConstants;
import com.sytebex.www.yangguangxinfang.jiangsu.http.HttpDownload;

import java.io.File;

/**
 * The constants below are the msg.what codes that progressHandler reacts to; any other code is
 * ignored.
 */
@SuppressLint("HandlerLeak")
public class MyFileDownloadDialog {
	/* 下载中 */
	private static final int GETTING_DATA = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 3;

	private String fileName;
	private String fileURL;
	/**
	 * Stays null when the three-argument constructor is used, and DownloadFileThread uses that
	 * null to choose downloadFile over downloadFileOfSize.
	 */
	private String fileSize;

	private Context mContext;

	/**
	 * Null until showDownloadDialog runs, as is mprogressBar.
	 */
	private Dialog downloadDialog;
	/* 下载进度条 */
	private ProgressBar mprogressBar;

	public MyFileDownloadDialog(Context context, String downloadFileName, String downloadURL,
			String downloadFileSize) {
		mContext = context;
		fileName = downloadFileName;
		fileURL = downloadURL;
		fileSize = downloadFileSize;
	}

	/**
	 * Leaves fileSize null, so the download runs without a size.
	 */
	public MyFileDownloadDialog(Context context, String downloadFileName, String downloadURL) {
		mContext = context;
		fileName = downloadFileName;
		fileURL = downloadURL;
	}

	/**
	 * Update prompt: if the file already exists, the positive button goes to apkExistDialog, which
	 * opens it, rather than downloading it again.
	 */
	public void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本");
		// 更新
		builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (MyFile.isFileExit("江苏信访（群众）", fileName)) {
					apkExistDialog();
				} else {
					// 显示下载对话框
					showDownloadDialog();
				}
			}
		});
		Dialog noticeDialog = builder.create();
		// 显示对话框
		noticeDialog.show();
		// Outside touches no longer close the dialog; the back key still can, since the builder's
		// default cancelable flag is left unchanged.
		noticeDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Same existence check as showNoticeDialog, but here an existing file only gets an
	 * informational dialog and is not opened.
	 */
	public void downloadFile() {
		if (MyFile.isFileExit("江苏信访（群众）", fileName)) {
			fileExistDialog();
		} else {
			// 显示下载对话框
			showDownloadDialog();
		}
	}

	/**
	 * 显示软件下载对话框
	 */
	@SuppressLint("InflateParams")
	public void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with a null root because the view is handed to the dialog; the layout must
		// contain download_progress or mprogressBar ends up null.
		View v = inflater.inflate(R.layout.file_download_progress, null);
		mprogressBar = (ProgressBar) v.findViewById(R.id.download_progress);
		builder.setView(v);
		// 显示下载对话框
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadDialog.setCanceledOnTouchOutside(false);
		// 下载文件
		DownloadFileThread mDownloadFileThread = new DownloadFileThread();
		// Started only after downloadDialog and mprogressBar are assigned, since the handler
		// touches both as soon as messages arrive.
		mDownloadFileThread.start();
	}

	public void apkExistDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("新版本已存在");
		// 更新
		builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Built from MyConstants.FILE_PATH plus the same folder name that was checked in
				// showNoticeDialog.
				File apkfile = new File(MyConstants.FILE_PATH + "江苏信访（群众）", fileName);
				openFile(apkfile);
			}
		});
		Dialog noticeDialog = builder.create();
		// 显示对话框
		noticeDialog.show();
		noticeDialog.setCanceledOnTouchOutside(false);
	}

	public void fileExistDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage(fileName + "文件已存在" + "江苏信访（群众）" + "文件夹中，无须重复下载");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		// 显示对话框
		noticeDialog.show();
		noticeDialog.setCanceledOnTouchOutside(false);
	}

	public void startDownloadFile() {
		// The download runs only when CheckPAPKExist reports the package as installed; otherwise
		// it tries a market URI, then the store web page, then falls back to a toast.
		if (CheckPAPKExist.isAvilible(mContext, "cn.wps.moffice_eng")) {
			downloadFile();
		} else {
			Uri uri = Uri.parse("market://details?id=cn.wps.moffice_eng");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// resolveActivity returning null means no activity can handle the intent; checking
			// first keeps startActivity from throwing ActivityNotFoundException.
			if (intent.resolveActivity(mContext.getPackageManager()) != null) {
				mContext.startActivity(intent);
			} else {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=cn.wps.moffice_eng"));
				if (intent.resolveActivity(mContext.getPackageManager()) != null) {
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "天啊，您没安装应用市场，连浏览器也没有，您买个手机干啥？", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 下载文件的线程
	 */
	class DownloadFileThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread; progress reaches the UI only through progressHandler.
			HttpDownload httpDownload = new HttpDownload(fileURL);
			if (fileSize == null) {
				httpDownload.downloadFile(fileName, progressHandler);
			} else {
				httpDownload.downloadFileOfSize(fileName, progressHandler, fileSize);
			}
		}
	}

	@SuppressLint("ShowToast")
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETTING_DATA:
				// arg1 is passed straight to setProgress, so its scale is whatever HttpDownload
				// sends.
				mprogressBar.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
				downloadDialog.dismiss();
				// Archives are not opened: "report.zip" gets a dialog with its save path, while
				// "report.pdf" goes on to openFile.
				if ((fileName.endsWith(".rar")) || (fileName.endsWith(".zip")) || (fileName.endsWith(".gz"))) {
					// 构造对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					String[] list = new String[] {
							"压缩文件已被保存至" + MyConstants.FILE_PATH + "江苏信访（群众）文件夹中,文件名为:" + fileName };
					builder.setItems(list, null);
					builder.setNegativeButton("确定", null);
					builder.show();
				} else {
					openFile(new File(MyConstants.FILE_PATH + "江苏信访（群众）", fileName));
				}
				break;
			}
		}
	};

	/**
	 * Tests the path's ending against string-array resources in a fixed order, and the first match
	 * wins. If an ending appeared in both fileEndingPackage and fileEndingAPK, the earlier package
	 * branch would be used.
	 */
	private void openFile(File currentPath) {
		// A null path, a directory or a missing file only gets a toast.
		if ((currentPath == null) || (!currentPath.isFile())) {
			Toast.makeText(mContext, "对不起，这不是个文件", Toast.LENGTH_SHORT).show();
			return;
		}
		String filePath = currentPath.toString();
		if (checkEndsWithInStringArray(filePath, mContext.getResources().getStringArray(R.array.fileEndingImage))) {
			Intent in = OpenFiles.getImageFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingWebText))) {
			Intent in = OpenFiles.getHtmlFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
			Intent in = OpenFiles.getApkFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
			Intent in = OpenFiles.getAudioFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
			Intent in = OpenFiles.getVideoFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingText))) {
			Intent in = OpenFiles.getTextFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
			Intent in = OpenFiles.getPdfFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingWord))) {
			Intent in = OpenFiles.getWordFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
			Intent in = OpenFiles.getExcelFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
			Intent in = OpenFiles.getPPTFileIntent(currentPath);
			mContext.startActivity(in);
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingAPK))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + currentPath.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (checkEndsWithInStringArray(filePath,
				mContext.getResources().getStringArray(R.array.fileEndingZip))) {
			// 压缩文件不打开
		} else {
			// Reached when the ending is in none of the arrays.
			Toast.makeText(mContext, "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses case-sensitive endsWith, so "b.PDF" does not match ".pdf"; an empty array returns
	 * false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}
}
