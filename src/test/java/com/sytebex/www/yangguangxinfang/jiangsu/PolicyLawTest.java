/*
 * Tests the policy-and-law list and its detail screen under Robolectric. open() reaches the list
 * through launcher tile 9 and waits for the first page. drag() feeds raw touch events to the
 * PullToRefreshListView to pull up or down, while rows() and title() read the wrapped ListView and
 * skip the header and footer views the pull-to-refresh adds.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 政策法规: the paged list (pull up / pull down) and the detail, against the server stand-in. */
public class PolicyLawTest extends ServerTestBase {

	private PolicyLawActivity_Database activity;
	private PullToRefreshListView pull;
	private ListView list;

	/** Opens the list from its tile on the launcher and waits for page 1. */
	private void open() {
		NavigationActivity nav = Robolectric.setupActivity(NavigationActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // its update check has answered
		nav.findViewById(R.id.navigation_image_9).performClick();
		activity = Robolectric.buildActivity(PolicyLawActivity_Database.class, shadowOf(nav).getNextStartedActivity())
				.setup().get();
		pull = (PullToRefreshListView) activity.findViewById(R.id.policy_law_database_listview);
		list = pull.getRefreshableView();
		// A page holds 10 rows.
		await(() -> rows() == 10);
	}

	private int rows() {
		// Header and footer views count in getCount() but are not data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String title(int row) {
		View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(R.id.policy_law_list_item_title)).getText().toString();
	}

	/** The user's finger drags the list by dy (down > 0 refreshes, up < 0 loads more) and lets go. */
	private void drag(int dy) {
		// The gesture depends on where the list stands, so scroll first: getCount() - 2 lands near
		// the end for a pull-up, and 0 at the top for a pull-down.
		list.setSelection(dy < 0 ? list.getCount() - 2 : 0); // scrolled to the end / the top first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		int y = pull.getHeight() / 2;
		int s = Integer.signum(dy);
		// The events are a down, moves of 30 and 40 px in the drag's direction, the full dy, then
		// an up at dy. All share one timestamp and x = 100, and start at mid-height.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30 * s}, {MotionEvent.ACTION_MOVE, 40 * s},
				{MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}};
		for (int[] m : moves) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, y + m[1], 0));
		}
	}

	@Test
	public void pagesLoadOnPullUpUntilTheEndAndPullDownReloadsPageOne() {
		open();
		assertEquals("信访条例", title(0));
		// With pages of 10, the first pull-up gives 20 rows and the second 23, a last page of 3. A
		// third finds nothing, toasts and keeps 23, and a pull-down reloads page 1, dropping back
		// to 10.
		drag(-600);
		await(() -> rows() == 20);
		assertEquals("中华人民共和国劳动争议调解仲裁法", title(10));
		drag(-600);
		await(() -> rows() == 23);
		drag(-600);
		awaitToast("暂时没有数据");
		assertEquals(23, rows());
		drag(600);
		await(() -> rows() == 10);
		assertEquals("信访条例", title(0));
	}

	/** Taps a law; returns the intent the list starts. */
	private Intent tap(int row) {
		// row is a data index; adding the header count gives the list position.
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tappingALawShowsItsTextInTheDetail() {
		open();
		PolicyLawDetailActivity detail = Robolectric.buildActivity(PolicyLawDetailActivity.class, tap(2)).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.web_view);
		// The detail loads the law's text into the WebView as HTML data once a background load
		// returns.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("关于依照法定途径分类处理信访投诉请求的意见") && html.contains("第3条"));
	}

	@Test
	public void serverDownSaysLoadingFailedOnListAndDetail() {
		open();
		// The intent is taken while the server still runs, and the detail is opened after stop()
		// to check its failure path.
		Intent detail = tap(0);
		server.stop();
		drag(-600);
		awaitToast("数据加载失败");
		// A failed page load keeps the 10 rows already shown.
		assertEquals(10, rows());
		ShadowToast.reset();
		Robolectric.buildActivity(PolicyLawDetailActivity.class, detail).setup();
		awaitToast("数据加载失败");
	}
}
