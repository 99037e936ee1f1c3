/*
 * Hosts the main tabbed pager and, when a network is available, checks in the background for a
 * newer app version. XMLInfoThread downloads an XML file, parses it into a map and stores version,
 * name and url in activity fields, then posts message 2 to myHandler. The handler runs checkUpdate
 * on the main thread, which compares the parsed version with the installed versionCode and shows a
 * download dialog when the parsed one is higher. The back key must be pressed twice within one
 * second to exit.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sytebex.www.yangguangxinfang.jiangsu.adapter.MainViewPagerAdapter;
import com.sytebex.www.yangguangxinfang.jiangsu.http.HttpDownload;
import com.sytebex.www.yangguangxinfang.jiangsu.util.MyFileDownloadDialog;
import com.sytebex.www.yangguangxinfang.jiangsu.util.MyNetwork;
import com.sytebex.www.yangguangxinfang.jiangsu.util.XMLParse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class MainActivity extends ActionBarActivity {
	/**
	 * Time of the last back press; a second press less than DOUBLE_CLICK_TIME_SUB ms later exits.
	 */
	private long mPreBackTime = 0;
	private static final int DOUBLE_CLICK_TIME_SUB = 1000;
	
	/**
	 * Written by the background thread and read on the main thread after message 2 arrives.
	 */
	private String version;
	private String name;
	private String url;
	
	private ViewPager viewPager;
	private MainViewPagerAdapter pagerAdapter;
	private TabLayout mTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.getSupportActionBar().hide();
		setContentView(R.layout.main_activity);

		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		pagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);

		mTabLayout = (TabLayout) this.findViewById(R.id.main_sliding_tabs);
		mTabLayout.setupWithViewPager(viewPager);

		// 判断是否有可用网络
		if (MyNetwork.getAvailableNetWorkInfo(this)) {
			// 请求版本信息是否需要更新
			XMLInfoThread mXMLInfoThread = new XMLInfoThread();
			mXMLInfoThread.start();
		} else {
			Toast.makeText(MainActivity.this, "请检查当前网络是否已正确连接", Toast.LENGTH_SHORT).show();
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// 版本更新
	class XMLInfoThread extends Thread {
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		HttpDownload httpDownload = new HttpDownload(
				"http://203.0.113.10/MassPortVersions/update/version.xml");

		@Override
		public void run() {
			// myHandler is passed in; what 4 on that handler shows a server error toast.
			String xml = httpDownload.downloadXML(myHandler);
			InputStream mInStream;
			try {
				mInStream = new ByteArrayInputStream(xml.getBytes());
				mHashMap = XMLParse.parseXml(mInStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the download or parsing threw, the map is still empty and all three values are
			// null.
			version = mHashMap.get("version");
			name = mHashMap.get("name");
			url = mHashMap.get("url");

			// 版本信息已获取，检查更新
			Message msg = myHandler.obtainMessage();
			// Message 2 is sent even without parsed values; isUpdate then throws on the null
			// version, and handleMessage catches the exception.
			msg.what = 2;
			myHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 检查更新
			case 2:
				try {
					checkUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 连接服务器出错
			case 4:
				Toast.makeText(MainActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public void checkUpdate() throws Exception {
		if (isUpdate()) {
			MyFileDownloadDialog myDialog = new MyFileDownloadDialog(MainActivity.this, name, url);
			myDialog.showNoticeDialog();
		}
	}

	/**
	 * Example: a parsed version "5" against installed versionCode 4 returns true; an equal or
	 * lower value returns false.
	 */
	public boolean isUpdate() throws Exception {
		int oldVersionCode = getOldVersionCode();
		int versionCode = Integer.parseInt(version);
		return versionCode > oldVersionCode ? true : false;
	}

	public int getOldVersionCode() {
		// Stays 0 if the package lookup fails, so any positive remote version counts as newer.
		int old_version = 0;
		try {
			old_version = this.getPackageManager().getPackageInfo("com.sytebex.www.yangguangxinfang.jiangsu", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return old_version;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Example: presses at 0 ms and 800 ms exit; a second press at 1200 ms shows the toast
		// again and restarts the window. Both branches consume the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			long curTime = System.currentTimeMillis();
			if (curTime - mPreBackTime < DOUBLE_CLICK_TIME_SUB) {
				super.onKeyDown(keyCode, event);
				// Ends the whole process rather than only finishing this activity.
				System.exit(0);
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mPreBackTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
