/*
 * Start screen whose ten image tiles open five feature screens, two tiles each, and whose Back key
 * needs a second press within one second to exit. With a network, onCreate starts XMLInfoThread,
 * which downloads and parses a version XML, stores version, name and url in fields and posts
 * message 2 to myHandler. On the main thread the handler runs checkUpdate, which shows the
 * download dialog only when the server version exceeds the installed versionCode.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sytebex.www.yangguangxinfang.jiangsu.http.HttpDownload;
import com.sytebex.www.yangguangxinfang.jiangsu.util.MyFileDownloadDialog;
import com.sytebex.www.yangguangxinfang.jiangsu.util.MyNetwork;
import com.sytebex.www.yangguangxinfang.jiangsu.util.XMLParse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 导航
 * 
 */
public class NavigationActivity extends Activity {

	private ImageView imageView_1;
	private ImageView imageView_2;
	private ImageView imageView_3;
	private ImageView imageView_4;
	private ImageView imageView_5;
	private ImageView imageView_6;
	private ImageView imageView_7;
	private ImageView imageView_8;
	private ImageView imageView_9;
	private ImageView imageView_10;

	/**
	 * Reused across clicks; each click overwrites it before starting the activity.
	 */
	private Intent intent;

	private String version;
	private String name;
	/**
	 * Written by XMLInfoThread and read on the main thread after message 2, so null until then or
	 * when the version XML lacks the key.
	 */
	private String url;

	/**
	 * Window in ms for the second Back press; mPreBackTime starts at 0, so the first press always
	 * shows the toast.
	 */
	private static final int DOUBLE_CLICK_TIME_SUB = 1000;
	private long mPreBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		initViews();
		initEvents();

		if (MyNetwork.getAvailableNetWorkInfo(NavigationActivity.this) == true) {
			XMLInfoThread mXMLInfoThread = new XMLInfoThread();
			mXMLInfoThread.start();
		} else {
			Toast.makeText(this, "请检查当前网络是否已正确连接", Toast.LENGTH_SHORT).show();
		}
	}

	public void initViews() {
		imageView_1 = (ImageView) findViewById(R.id.navigation_image_1);
		imageView_2 = (ImageView) findViewById(R.id.navigation_image_2);
		imageView_3 = (ImageView) findViewById(R.id.navigation_image_3);
		imageView_4 = (ImageView) findViewById(R.id.navigation_image_4);
		imageView_5 = (ImageView) findViewById(R.id.navigation_image_5);
		imageView_6 = (ImageView) findViewById(R.id.navigation_image_6);
		imageView_7 = (ImageView) findViewById(R.id.navigation_image_7);
		imageView_8 = (ImageView) findViewById(R.id.navigation_image_8);
		imageView_9 = (ImageView) findViewById(R.id.navigation_image_9);
		imageView_10 = (ImageView) findViewById(R.id.navigation_image_10);
	}

	public void initEvents() {
		imageView_1.setOnClickListener(new ClickListener());
		imageView_2.setOnClickListener(new ClickListener());
		imageView_3.setOnClickListener(new ClickListener());
		imageView_4.setOnClickListener(new ClickListener());
		imageView_5.setOnClickListener(new ClickListener());
		imageView_6.setOnClickListener(new ClickListener());
		imageView_7.setOnClickListener(new ClickListener());
		imageView_8.setOnClickListener(new ClickListener());
		imageView_9.setOnClickListener(new ClickListener());
		imageView_10.setOnClickListener(new ClickListener());
	}

	/**
	 * Tiles are handled in pairs, each pair starting the same activity; other ids do nothing.
	 */
	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navigation_image_1:
			case R.id.navigation_image_2:
				intent = new Intent(NavigationActivity.this, XinFangComplainActivity.class);
				startActivity(intent);
				break;
			case R.id.navigation_image_3:
			case R.id.navigation_image_4:
				intent = new Intent(NavigationActivity.this, QueryEvaluateActivity.class);
				startActivity(intent);
				break;
			case R.id.navigation_image_5:
			case R.id.navigation_image_6:
				intent = new Intent(NavigationActivity.this, LeaderXinXiangActivity.class);
				startActivity(intent);
				break;
			case R.id.navigation_image_7:
			case R.id.navigation_image_8:
				intent = new Intent(NavigationActivity.this, RenMinJianYiActivity.class);
				startActivity(intent);
				break;
			case R.id.navigation_image_9:
			case R.id.navigation_image_10:
				intent = new Intent(NavigationActivity.this, PolicyLawActivity_Database.class);
				startActivity(intent);
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 2 comes from XMLInfoThread; exceptions from checkUpdate, such as parseInt on
			// a null version, are caught and printed. Message 4 is never sent in this class;
			// myHandler is handed to downloadXML.
			switch (msg.what) {
			case 2:
				try {
					checkUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				Toast.makeText(NavigationActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 检测版本更新
	 * 
	 * @throws Exception
	 */
	public void checkUpdate() throws Exception {
		if (isUpdate()) {
			MyFileDownloadDialog myDialog = new MyFileDownloadDialog(NavigationActivity.this, name, url);
			myDialog.showNoticeDialog();
		}
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isUpdate() throws Exception {
		// e.g. server "12" against installed 11 gives true, "11" against 11 gives false; a null or
		// non-numeric version throws NumberFormatException.
		if (Integer.parseInt(version) > getOldVersionCode()) {// 如果获取的版本号大于已安装版本号则更新
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取版本号(内部识别号)
	 * 
	 * @return vercode
	 */
	public int getOldVersionCode() {
		int old_version = 0;
		try {
			// Stays 0 if the lookup fails, so any positive server version then counts as newer.
			old_version = getPackageManager().getPackageInfo("com.sytebex.www.yangguangxinfang.jiangsu", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return old_version;
	}

	/**
	 * 返回键退出方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// e.g. a press at 5000 ms stores 5000; a second at 5600 ms is 600 < 1000 and exits,
			// one at 6200 ms shows the toast again and restarts the window.
			if (System.currentTimeMillis() - mPreBackTime < DOUBLE_CLICK_TIME_SUB) {
				super.onKeyDown(keyCode, event);
				System.exit(0);
			} else {
				Toast.makeText(NavigationActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mPreBackTime = System.currentTimeMillis();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	/**
	 * 获取版本信息
	 * 
	 */
	class XMLInfoThread extends Thread {

		/**
		 * Starts empty, so if the download or parse fails the get calls below return null and
		 * message 2 is still sent.
		 */
		HashMap<String, String> mHashMap = new HashMap<String, String>();

		HttpDownload httpDownload = new HttpDownload("http://203.0.113.10/MassPortVersions/update/version.xml");

		@Override
		public void run() {
			String xml = httpDownload.downloadXML(myHandler);
			try {
				// A null download result also lands in this catch, since getBytes throws inside
				// the try.
				mHashMap = XMLParse.parseXml(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			version = mHashMap.get("version");
			name = mHashMap.get("name");
			url = mHashMap.get("url");

			// checkUpdate shows a dialog, so it is run on the main thread through myHandler
			// instead of here.
			Message msg = myHandler.obtainMessage();
			msg.what = 2;
			myHandler.sendMessage(msg);
		}
	}

}
