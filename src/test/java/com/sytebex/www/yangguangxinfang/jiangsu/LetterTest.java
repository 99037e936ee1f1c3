/*
 * Tests the leader mailbox form and the public-suggestion form under Robolectric. Helpers open
 * each form, fill it through pick(), type() and spinners, submit it, and read back what the server
 * recorded with server.letters() and server.suggestions(). tile() reaches a form through the
 * launcher, while passing null builds it directly. click() resets toasts first, so each toast
 * assertion sees only what the latest press produced.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 领导信箱 and 人民建议: the forms, their checks and what the server stand-in receives. */
public class LetterTest extends ServerTestBase {

	/**
	 * Toasts shared by both forms: one for a missing required field and one for a failed submit
	 * request.
	 */
	private static final String MISSING = "请完善以上红色标记选项", NET = "提交失败，请检查当前网络设置";

	/** The intent the launcher's tile starts (after its update check has answered). */
	private static Intent tile(int id) {
		NavigationActivity nav = Robolectric.setupActivity(NavigationActivity.class);
		// Without setVersion the update check offers a newer version, so a dialog appearing marks
		// that the check has answered before the tile is clicked.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		nav.findViewById(id).performClick();
		return shadowOf(nav).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Types into fields: id, text, id, text... */
	private static void type(Activity a, Object... idText) {
		// idText alternates int ids and strings, and each pair sets one EditText; an odd count or
		// a wrong type ends in an exception.
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	private static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	/** Opens a tree pop-up and taps these rows in turn; the leaf tapped last closes it. */
	private static void pick(Activity a, int field, int... rows) {
		// Clicking the field opens its tree pop-up. Each index is a row position at the current
		// level, and the pop-up must still show before every tap and be closed after the last one.
		a.findViewById(field).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView tree = (ListView) pop.getContentView().findViewById(R.id.upPopWindow_treeList);
		for (int p : rows) {
			assertTrue(pop.isShowing());
			tree.performItemClick(tree.getAdapter().getView(p, null, tree), p, p);
		}
		assertFalse(pop.isShowing());
	}

	private static void assertHolds(Map<String, String> m, String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			assertEquals(kv[i], kv[i + 1], m.get(kv[i]));
		}
	}

	/** The mailbox, loaded and filled in completely. */
	private static LeaderXinXiangActivity leader(Intent i) {
		LeaderXinXiangActivity a = start(LeaderXinXiangActivity.class, i);
		View form = a.findViewById(R.id.leader_xin_xiang_line);
		// The form view stays hidden until its choices have loaded.
		await(() -> form.getVisibility() == View.VISIBLE);
		pick(a, R.id.leader_xin_xiang_address, 0, 1, 2); // 江苏省 > 南京市 > 玄武区
		pick(a, R.id.leader_xin_xiang_category, 0, 2);   // 城乡建设 > 拆迁安置
		type(a, R.id.leader_xin_xiang_name, "张三", R.id.leader_xin_xiang_ID_num, "320102198001011234",
				R.id.leader_xin_xiang_telephone, "13800138000", R.id.leader_xin_xiang_detail_address, "中山路1号",
				R.id.leader_xin_xiang_title, "拆迁补偿", R.id.leader_xin_xiang_content, "补偿未到位");
		((Spinner) a.findViewById(R.id.leader_xin_xiang_purpose)).setSelection(2); // 申诉
		((Spinner) a.findViewById(R.id.leader_xin_xiang_public)).setSelection(1);  // 公开
		return a;
	}

	@Test
	public void fullLetterIsPostedWithWhatWasTypedAndPicked() {
		LeaderXinXiangActivity a = leader(tile(R.id.navigation_image_5));
		// Submit posts in the background; the success toast comes when the post returns, and the
		// form then finishes.
		click(a, R.id.leader_xin_xiang_summit);
		awaitToast("提交成功");
		assertTrue(a.isFinishing());
		assertEquals(1, server.letters().size());
		// FormerAddress joins the three picked area levels, QuestionType keeps only the leaf, and
		// spinner position 2 gives Aim 申诉 with AimId 02.
		assertHolds(server.letters().get(0), "VisitorName", "张三", "IdCard", "320102198001011234",
				"MobilePhone", "13800138000", "FormerAddress", "江苏省南京市玄武区", "Address", "中山路1号",
				"Title", "拆迁补偿", "QuestionType", "拆迁安置", "Aim", "申诉", "AimId", "02", "Content", "补偿未到位",
				"IsOpen", "1");
	}

	@Test
	public void letterMissingAFieldOrAChoiceIsNotSent() {
		LeaderXinXiangActivity a = leader(null);
		// A single space counts as empty, which gives the missing-fields toast.
		type(a, R.id.leader_xin_xiang_detail_address, " ");
		click(a, R.id.leader_xin_xiang_summit);
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
		// Restoring the address alone is not enough, because position 0 of the public spinner
		// counts as no choice.
		type(a, R.id.leader_xin_xiang_detail_address, "中山路1号");
		((Spinner) a.findViewById(R.id.leader_xin_xiang_public)).setSelection(0);
		click(a, R.id.leader_xin_xiang_summit);
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(server.letters().isEmpty());
	}

	/** The suggestion form with its three required fields. */
	private static RenMinJianYiActivity suggestion(Intent i) {
		RenMinJianYiActivity a = start(RenMinJianYiActivity.class, i);
		type(a, R.id.ren_min_jian_yi_name, "李四", R.id.ren_min_jian_yi_title, "增设公交线路",
				R.id.ren_min_jian_yi_content, "建议开通夜班公交");
		return a;
	}

	@Test
	public void suggestionIsPostedWithWhatWasTyped() {
		RenMinJianYiActivity a = suggestion(tile(R.id.navigation_image_7));
		type(a, R.id.ren_min_jian_yi_ID_num, "320102198001011234", R.id.ren_min_jian_yi_address, "南京市玄武区",
				R.id.ren_min_jian_yi_telephone, "13800138000", R.id.ren_min_jian_yi_e_mail, "lisi@example.com");
		click(a, R.id.ren_min_jian_yi_summit);
		awaitToast("提交成功");
		assertTrue(a.isFinishing());
		assertHolds(server.suggestions().get(0), "VisitorName", "李四", "IdCard", "320102198001011234",
				"Address", "南京市玄武区", "MobilePhone", "13800138000", "Email", "lisi@example.com",
				"Title", "增设公交线路", "Content", "建议开通夜班公交", "AddOrg", "江苏省信访局");
	}

	@Test
	public void suggestionNeedsNameTitleAndContentOnly() {
		RenMinJianYiActivity a = suggestion(null);
		// Each required field is blanked in turn while the other two stay filled, then restored;
		// ID, address, phone and email are not typed in this test.
		for (int id : new int[] {R.id.ren_min_jian_yi_name, R.id.ren_min_jian_yi_title, R.id.ren_min_jian_yi_content}) {
			EditText field = (EditText) a.findViewById(id);
			String text = field.getText().toString();
			field.setText(" ");
			click(a, R.id.ren_min_jian_yi_summit);
			assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
			field.setText(text);
		}
		assertTrue(server.suggestions().isEmpty());
		// With only the three required fields filled, the suggestion posts, and the untouched
		// optional fields arrive as empty strings.
		click(a, R.id.ren_min_jian_yi_summit);
		awaitToast("提交成功");
		assertHolds(server.suggestions().get(0), "VisitorName", "李四", "IdCard", "", "Email", "");
	}

	@Test
	public void serverDownBothFormsSayTheNetworkFailed() {
		// Both forms are built while the server runs, so the mailbox has loaded before stop().
		LeaderXinXiangActivity a = leader(null);
		RenMinJianYiActivity s = suggestion(null);
		server.stop();
		click(a, R.id.leader_xin_xiang_summit);
		awaitToast(NET);
		assertFalse(a.isFinishing());
		click(s, R.id.ren_min_jian_yi_summit);
		awaitToast(NET);
		assertFalse(s.isFinishing());
		ShadowToast.reset();
		// A mailbox opened after stop() cannot load, so it toasts and keeps its form hidden.
		View form = start(LeaderXinXiangActivity.class, null).findViewById(R.id.leader_xin_xiang_line);
		awaitToast("加载失败，请稍后重试");
		assertEquals(View.GONE, form.getVisibility());
	}
}
