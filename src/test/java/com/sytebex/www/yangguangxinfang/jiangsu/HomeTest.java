/*
 * Checks the two home screens in HOMES under Robolectric: the launcher tiles, the update check
 * that runs when either opens, the download of a newer version, and the back key. open() builds a
 * screen and waits for the check's XMLInfoThread to end. Dialogs, toasts and started intents are
 * then read from Robolectric's shadows, while the base class's server field sets the offered
 * version or is stopped.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The home screens: tiles, update check and download, back. */
public class HomeTest extends ServerTestBase {

	/**
	 * Both screens run the same update check and back handling, so the tests loop over them.
	 */
	private static final List<Class<? extends Activity>> HOMES = List.of(NavigationActivity.class, MainActivity.class);

	@Test
	public void launcherTilesOpenTheirScreens() {
		Context app = RuntimeEnvironment.getApplication();
		// The package's launcher intent must point at NavigationActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(NavigationActivity.class.getName(), launch.getComponent().getClassName());
		Activity home = open(NavigationActivity.class, launch);
		int[] tiles = { R.id.navigation_image_1, R.id.navigation_image_2, R.id.navigation_image_3,
				R.id.navigation_image_4, R.id.navigation_image_5, R.id.navigation_image_6, R.id.navigation_image_7,
				R.id.navigation_image_8, R.id.navigation_image_9, R.id.navigation_image_10 };
		Class<?>[] screens = { XinFangComplainActivity.class, QueryEvaluateActivity.class,
				LeaderXinXiangActivity.class, RenMinJianYiActivity.class, PolicyLawActivity_Database.class };
		// Ten tiles map to five screens in pairs, so tile i+1 opens screens[i / 2]; for example,
		// tile 7 (i = 6) opens screens[3], RenMinJianYiActivity.
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals("tile " + (i + 1), screens[i / 2].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void newerVersionIsDownloadedOpenedAndThenFoundByMainActivity() {
		Activity home = open(NavigationActivity.class, null);
		// With the default version a newer one is offered, and accepting starts the download under
		// a progress dialog.
		click(awaitDialog("发现新版本"));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载", shadowOf(download).getTitle().toString());
		ProgressBar bar = shadowOf(download).getView().findViewById(R.id.download_progress);
		// The installer intent is started after the download, so its arrival marks the end.
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		File apk = new File(DOWNLOADS, "JiangSuXinFang_v2.apk");
		// The downloads folder holds the 24576-byte APK, progress is at 100, the dialog is closed
		// and the done toast has shown.
		assertEquals(24576, apk.length());
		assertEquals(100, bar.getProgress());
		assertFalse(download.isShowing());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertOpensInstaller(shadowOf(home).getNextStartedActivity(), apk);
		// Opening the installer also kills the app's process, which Robolectric records instead of
		// performing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The file from the first part is still there, so MainActivity's second dialog reports it
		// exists, and accepting opens the same file, still 24576 bytes.
		Activity main = open(MainActivity.class, null);
		click(awaitDialog("发现新版本"));
		click(awaitDialog("新版本已存在"));
		assertOpensInstaller(shadowOf(main).getNextStartedActivity(), apk);
		assertEquals(24576, apk.length());
	}

	@Test
	public void noDialogWhenNotNewerAndToastsWithoutServerOrNetwork() {
		// At version 1 neither screen raises a dialog.
		server.setVersion(1);
		HOMES.forEach(home -> open(home, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the server stopped, each screen toasts a server error and still shows no dialog.
		server.stop();
		HOMES.forEach(home -> assertToastOnOpen(home, "服务器异常"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each screen toasts to check the connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		HOMES.forEach(home -> assertToastOnOpen(home, "请检查当前网络是否已正确连接"));
	}

	@Test
	public void firstBackPressOnlyWarns() {
		server.setVersion(1);
		for (Class<? extends Activity> c : HOMES) {
			Activity home = open(c, null);
			ShadowToast.reset();
			// One back press only toasts the press-again warning, and the screen stays open.
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
		}
	}

	/** Starts the screen and waits until its update check has ended and been handled. */
	private static Activity open(Class<? extends Activity> c, Intent intent) {
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		// getAllStackTraces lists live threads, so no thread of class XMLInfoThread means the
		// update check has ended.
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getSimpleName().equals("XMLInfoThread")));
		return a;
	}

	private static void assertToastOnOpen(Class<? extends Activity> home, String toast) {
		ShadowToast.reset();
		open(home, null);
		assertEquals(home.getSimpleName(), toast, ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog awaitDialog(String message) {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Matches only a showing dialog whose message equals the text; String.valueOf keeps a
			// null message from matching.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog) {
		// Both update dialogs share this positive label, and idling runs what the click posted.
		assertEquals("立刻更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertOpensInstaller(Intent view, File apk) {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals("file://" + apk.getPath(), view.getDataString());
	}
}
