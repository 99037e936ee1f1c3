/*
 * Tests the query-and-evaluate screens under Robolectric. A query by number, or by name and ID
 * card, leads to a petition detail or a list, and the detail's process steps, attachments and
 * evaluation form are then driven. query() fills and submits the query screen, next() waits for
 * the intent it starts, and detail() builds the detail screen from that intent. clickToast()
 * resets toasts, acts, and waits for the expected toast, since the screens answer from background
 * requests.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;


import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 查询评价: the query screen, the petition detail, its steps, attachments and evaluation. */
public class QueryEvaluateTest extends ServerTestBase {

	/**
	 * A petition number the server treats as handled: it has a result, process steps and one
	 * attachment, and no evaluation yet.
	 */
	private static final String HANDLED = "201605030001";
	/**
	 * The query-condition spinner: position 1 queries by number and hides the name field, and
	 * position 2 queries by name and ID card and shows it.
	 */
	private static final int COND = R.id.xinfang_evaluate_spinner;

	@Test
	public void queryScreenChecksAndNoResult() {
		QueryEvaluateActivity a = Robolectric.buildActivity(QueryEvaluateActivity.class).setup().get();
		View button = a.findViewById(R.id.xinfang_evaluate_query), name = a.findViewById(R.id.xinfang_evaluate_name);
		// Position 0 means no condition is chosen.
		clickToast(button, "请选择查询条件");
		select(a, COND, 1);
		assertEquals(View.GONE, name.getVisibility());
		clickToast(button, a.getString(R.string.please_complete_context));
		select(a, COND, 2);
		assertEquals(View.VISIBLE, name.getVisibility());
		// With a name but no ID card number, the form is still incomplete.
		fill(a, "王建国", "");
		clickToast(button, a.getString(R.string.please_complete_context));
		select(a, COND, 1);
		// A well-formed but unknown number reaches the server and comes back empty.
		fill(a, "", "209901010001");
		clickToast(button, "没有查询结果,请确认信访号或身份证号是否输入正确");
		// With the server stopped, the same query toasts the request failure; nothing in this test
		// starts another screen.
		server.stop();
		clickToast(button, "网络请求失败");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void justSubmittedComplaintByNumber() throws IOException {
		// Posts a complaint straight to the server's endpoint, bypassing the app's form, so the
		// new petition has no result, steps or attachments.
		http("http://203.0.113.10/MassPortVersions/PostXf.ashx", "action=PostXf&visitorname=" + enc("张晓明")
				+ "&idcard=" + enc("32010619900101001X") + "&title=" + enc("路灯损坏"));
		String xfid = server.complaints().get(0).get("xfid");
		XinFangIDQueryResultActivity d = detail(xfid);
		assertEquals("姓名：张晓明", text(d, R.id.query_result_name));
		assertEquals("信访号：" + xfid, text(d, R.id.query_result_xinfang_num));
		assertEquals("标题：路灯损坏", text(d, R.id.query_result_title));
		// No result yet, so the evaluation button is hidden and the process and attachment buttons
		// only toast.
		assertEquals("暂无办理结果", text(d, R.id.query_result_banli_result));
		assertEquals(View.GONE, d.findViewById(R.id.query_result_estimate).getVisibility());
		clickToast(d.findViewById(R.id.query_result_banli_process), "该信件没有相关办理流程");
		clickToast(d.findViewById(R.id.query_result_banli_fujian), "没有相关附件");
	}

	@Test
	public void nameAndIdCardListThatPersonsPetitions() {
		QueryEvaluateActivity a = query(2, "王建国", "320102198003150012");
		// A position-2 query lists that person's petitions, each row reading the number and then
		// the title.
		Activity list = Robolectric.buildActivity(IDNumQueryResultActivity.class, next(a)).setup().get();
		assertEquals(List.of("信访号：201605030001 小区门前道路长期积水", "信访号：201606010003 养老保险待遇未按时发放"),
				rows(list.findViewById(R.id.id_num_query_result_list)));
	}

	@Test
	public void handledPetitionStepsAndAttachmentOpenInOfficeApp() throws IOException {
		XinFangIDQueryResultActivity d = detail(HANDLED);
		// Installing a package under this name makes the office app present, so tapping an
		// attachment downloads and opens it instead of going to the market.
		PackageInfo wps = new PackageInfo();
		wps.packageName = "cn.wps.moffice_eng";
		shadowOf(d.getPackageManager()).installPackage(wps);
		assertTrue(text(d, R.id.query_result_banli_result).startsWith("经玄武区住房和城乡建设局核实，该路段排水管道已于5月18日"));

		d.findViewById(R.id.query_result_banli_process).performClick();
		// The process button starts BanLiProcessActivity, which shows one row per step, oldest
		// first.
		Activity steps = Robolectric.buildActivity(BanLiProcessActivity.class, next(d)).setup().get();
		assertEquals(List.of("2016-05-03 10:00  江苏省信访局 已受理，转南京市信访局办理",
				"2016-05-05 09:30  南京市信访局 已转玄武区住房和城乡建设局办理",
				"2016-05-20 16:00  玄武区住房和城乡建设局 已办结，出具办理结果告知书"),
				rows(steps.findViewById(R.id.ban_li_process_list)));

		ListView attachments = attachments(d);
		assertEquals(List.of("办理结果告知书.doc"), rows(attachments));
		ShadowToast.reset();
		// The attachment row is tapped by position with no view. The download ends with a toast,
		// and the file is then opened with the Word MIME type and a file URI.
		attachments.performItemClick(null, 0, 0);
		awaitToast("下载完成");
		File doc = new File(DOWNLOADS, "办理结果告知书.doc");
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(List.of(Intent.ACTION_VIEW, "application/msword", Uri.fromFile(doc)),
				List.of(open.getAction(), open.getType(), open.getData()));
		// The saved bytes must equal a direct GET of the attachment's URL.
		assertArrayEquals(http("http://203.0.113.55/MassPortVersions/Attachment/201605030001.doc", null),
				Files.readAllBytes(doc.toPath()));
		// a second tap finds the file already there
		attachments.performItemClick(null, 0, 0);
		assertEquals("办理结果告知书.doc文件已存在江苏信访（群众）文件夹中，无须重复下载",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void attachmentWithoutOfficeAppGoesToMarketElseToast() {
		XinFangIDQueryResultActivity d = detail(HANDLED);
		ListView attachments = attachments(d);
		// With no office app and nothing to resolve a market intent, the tap only toasts and
		// starts nothing.
		clickToast(() -> attachments.performItemClick(null, 0, 0), "天啊，您没安装应用市场，连浏览器也没有，您买个手机干啥？");
		assertNull(shadowOf(d).getNextStartedActivity());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.wps.moffice_eng"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = store.activityInfo.name = "com.android.vending";
		// Once something resolves the market intent, the tap opens the office app's market page,
		// and the attachment is not downloaded.
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(market, store);
		attachments.performItemClick(null, 0, 0);
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(List.of(market.getAction(), market.getData()), List.of(started.getAction(), started.getData()));
		assertFalse(new File(DOWNLOADS, "办理结果告知书.doc").exists()); // nothing downloaded
	}

	@Test
	public void evaluationFormPostsAndNextQueryShowsBoth() {
		XinFangIDQueryResultActivity d = detail(HANDLED);
		View estimate = d.findViewById(R.id.query_result_estimate);
		assertEquals(View.VISIBLE, estimate.getVisibility());
		// An empty form gets the incomplete toast; with both grades and the unit's text but no
		// department text, the toast repeats and nothing is posted.
		clickToast(estimate, "请将评价信息填写完整");
		select(d, R.id.query_result_company_spinner, 1);
		select(d, R.id.query_result_department_spinner, 2);
		set(d, R.id.query_result_company_input, "排水问题解决了");
		clickToast(estimate, "请将评价信息填写完整"); // 部门的评价内容 missing
		assertTrue(server.evaluations().isEmpty());
		set(d, R.id.query_result_department_input, "转办及时");
		// When complete, the post succeeds and the detail finishes.
		clickToast(estimate, "评价成功");
		assertTrue(d.isFinishing());
		// Spinner position 1 posts 满意 and position 2 posts 基本满意; exactly one evaluation is
		// recorded.
		assertEquals(List.of(Map.of("id", HANDLED, "grade1", "满意", "content1", "排水问题解决了", "grade2", "基本满意",
				"content2", "转办及时")), server.evaluations());

		// A new query for the same number hides the evaluation button and shows both evaluations,
		// the unit's first.
		d = detail(HANDLED);
		assertEquals(View.GONE, d.findViewById(R.id.query_result_estimate).getVisibility());
		assertEquals(List.of("对责任单位评价", "满意程度：满意", "评价内容：\n      排水问题解决了", "对信访部门评价", "满意程度：基本满意",
				"评价内容：\n      转办及时"), evaluations(d));

		d = detail("201606010003"); // evaluated once, by the petition office
		assertEquals(List.of("对信访部门评价", "满意程度：满意", "评价内容：\n      处理及时，态度很好。"), evaluations(d));
	}

	@Test
	public void invalidPetitionShowsInvalidLetterMessage() {
		XinFangIDQueryResultActivity d = detail("201605100002");
		// An invalid petition shows the invalid-letter text and hides the detail's scroll view.
		assertEquals(View.VISIBLE, d.findViewById(R.id.query_result_wuxiao).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.query_result_scrollview).getVisibility());
		assertEquals("由于你的来信不符合国务院《信访条例》的相关要求，因此难以具体办理，请谅解。", text(d, R.id.query_result_wuxiao));
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idles the main looper so work posted by the selection, such as updating the name field's
		// visibility, runs before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(Activity a, String name, String num) {
		set(a, R.id.xinfang_evaluate_name, name);
		set(a, R.id.xinfang_evaluate_num, num);
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static QueryEvaluateActivity query(int condition, String name, String num) {
		QueryEvaluateActivity a = Robolectric.buildActivity(QueryEvaluateActivity.class).setup().get();
		select(a, COND, condition);
		fill(a, name, num);
		a.findViewById(R.id.xinfang_evaluate_query).performClick();
		return a;
	}

	/** the detail screen, opened by a query by number with the intent the query screen builds */
	private static XinFangIDQueryResultActivity detail(String num) {
		// Condition 1 with an empty name is a query by number.
		Intent intent = next(query(1, "", num));
		assertEquals(XinFangIDQueryResultActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(XinFangIDQueryResultActivity.class, intent).setup().get();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes what it returns, so the successful poll's result is kept
		// in a one-slot array the lambda can write to.
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** taps 附件 and returns the list in the pop-up */
	private static ListView attachments(Activity d) {
		d.findViewById(R.id.query_result_banli_fujian).performClick();
		PopupWindow[] pop = new PopupWindow[1];
		// Waits for a pop-up to be recorded, keeping it in a one-slot array as next() does.
		await(() -> (pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
		assertTrue(pop[0].isShowing());
		return pop[0].getContentView().findViewById(R.id.fujian_list_view);
	}

	private static void clickToast(View v, String toast) {
		clickToast(v::performClick, toast);
	}

	private static void clickToast(Runnable action, String toast) {
		// Reset first so an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		awaitToast(toast);
	}

	/** the texts of the evaluations shown */
	private static List<String> evaluations(Activity d) {
		// The evaluations sit in the first child of the pingjia container, one TextView per line:
		// a header, the grade and the content for each evaluation.
		ViewGroup shown = (ViewGroup) ((ViewGroup) d.findViewById(R.id.query_result_pingjia)).getChildAt(0);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shown.getChildCount(); i++) {
			texts.add(((TextView) shown.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** each row's text1 and text2 as the list shows them */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView second = row.findViewById(android.R.id.text2);
			// A row without text2 gives text1 alone; otherwise a space joins the two, such as a
			// number and its title in the result list.
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + (second == null ? "" : " " + second.getText()));
		}
		return rows;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	/** GET, or POST of the form, through the proxy to the stand-in */
	private static byte[] http(String url, String form) throws IOException {
		// With form data the request is a POST of those bytes, and otherwise a plain GET. The
		// whole body is returned, and an error status throws from getInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
