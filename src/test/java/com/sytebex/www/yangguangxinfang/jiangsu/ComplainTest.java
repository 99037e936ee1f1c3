/*
 * Exercises the complaint form under Robolectric against the server held in the inherited server
 * field. Each test opens the form with open(), which waits for its loaded layout, and most then
 * fill() it through the tree pop-ups, spinners and text fields. Pictures go in through the grid's
 * cell 0 and the image picker, and the SMS code is read back from what the server recorded.
 * submit() follows the form to the success screen. The shared form field holds the form opened
 * last, so every helper that takes only an id acts on that form.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 信访投诉: the form, its pop-ups, pictures, SMS code, checks, submit and the success screen. */
public class ComplainTest extends ServerTestBase {

	/**
	 * A valid ID card number and an 11-digit mobile number; the checks test replaces each with a
	 * value one digit off, either the last digit changed or one digit dropped.
	 */
	private static final String ID = "320102198003150012", PHONE = "13912345678";
	private static final int CODE = R.id.xinfang_complain_yanzhengma, TEL = R.id.xinfang_complain_telephone;
	/**
	 * The complaint form opened last by open(); set(), text() and click() all read it, so
	 * assertOpensNewForm re-points it at the new form.
	 */
	private Activity form;

	@Test
	public void newUserSubmitsComplaintWithPictureThenBackOpensNewForm() throws Exception {
		// At version 1 the launcher raises no update dialog (HomeTest shows this), so nothing
		// covers the tile.
		server.setVersion(1);
		Activity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		home.findViewById(R.id.navigation_image_1).performClick();
		// Tile 1 starts the complaint form, and its intent is passed on so the form is built as
		// the launcher started it.
		open(shadowOf(home).getNextStartedActivity());
		fill();
		// Tapping the leaf of each tree closes its pop-up; the address row shows the full
		// province, city and district path, and the category row joins parent and child with a
		// hyphen.
		assertFalse(popup().isShowing());
		assertEquals("江苏省南京市玄武区", text(R.id.xinfang_complain_address));
		assertEquals("城乡建设-住房保障", text(R.id.xinfang_complain_category));
		addPicture("e2e.png");
		click(R.id.xinfang_complain_getCode);
		// The code is sent by a background request, so wait until the server has recorded exactly
		// one SMS; its content is a fixed prefix followed by six digits, and stripping the prefix
		// leaves the code.
		await(() -> server.sms().size() == 1);
		set(CODE, server.sms().get(0).get("content").replace("您好，您的信访验证码为：", ""));
		Activity done = submit();

		// The server assigns the xfid, and the success text must quote that same number.
		Map<String, String> c = server.complaints().get(0);
		String xfid = c.get("xfid");
		assertTrue(text(done, R.id.summit_success_textview).contains("您的信访号为: " + xfid + ", 请牢记。"));
		// Key/value pairs: even indexes are posted field names and odd ones their expected values;
		// the key doubles as the assertion message, so a failure names the field.
		String[] sent = { "visitorname", "张三", "idcard", ID, "mobilephone", PHONE, "title", "路灯不亮",
				"questiontype", "城乡建设-住房保障", "formeraddress", "江苏省南京市玄武区", "aim", "求决", "xfmdid", "03",
				"isopen", "1", "addorg", "江苏省信访局" };
		for (int i = 0; i < sent.length; i += 2) {
			assertEquals(sent[i], sent[i + 1], c.get(sent[i]));
		}
		// Exactly one file is stored under the complaint's xfid, named file_0.
		byte[] jpeg = server.complaintFiles(xfid).get("file_0");
		assertEquals(1, server.complaintFiles(xfid).size());
		// The picture was written as a 40x30 PNG, so a width of 40 shows it was not scaled. 0xD8
		// at byte 1 is the second byte of the JPEG start-of-image marker, so the app re-encoded it
		// as JPEG before upload.
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		assertEquals((byte) 0xD8, jpeg[1]);
		// The app also keeps a local record: xinfang.db must hold exactly one RecordBean row whose
		// xinFangID is the server's xfid. It is opened read-only, and try-with-resources closes
		// the cursor and then the database.
		String db = RuntimeEnvironment.getApplication().getDatabasePath("xinfang.db").getPath();
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
				Cursor rows = d.rawQuery("SELECT xinFangID FROM RecordBean", null)) {
			assertTrue(rows.moveToFirst());
			assertEquals(xfid, rows.getString(0));
			assertEquals(1, rows.getCount());
		}

		// A key other than back is ignored: the success screen stays open and starts nothing. Back
		// then closes it and opens a fresh form.
		done.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(done.isFinishing());
		assertNull(shadowOf(done).getNextStartedActivity());
		assertOpensNewForm(done, () -> done.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void twoPicturesAddedAndOneRemovedThroughTheDeleteDialog() throws Exception {
		// A null intent builds the form directly instead of through the launcher.
		open(null);
		addPicture("a.png");
		String b = addPicture("b.png");
		ListAdapter cells = ((GridView) form.findViewById(R.id.xinfang_complain_gridview)).getAdapter();
		// Cell 0 is the add cell that opens the picker, so two pictures give 3 cells.
		assertEquals(3, cells.getCount());
		// A negative answer keeps both pictures. A positive one removes the picture in cell 1,
		// which was a.png, so b.png moves up to cell 1 and the count drops from 3 to 2.
		deleteDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, cells.getCount());
		deleteDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, cells.getCount());
		assertEquals(b, cells.getItem(1));
	}

	@Test
	public void eachCheckGivesItsOwnToastAndNothingIsSent() {
		open(null);
		// The required-fields toast appears both for an empty form and for one complete but for
		// the code, so a missing code counts as a missing required field.
		submitGives("请完善以上的必填选项");
		fill();
		submitGives("请完善以上的必填选项");
		set(CODE, "000000");
		// The code set just above fills the code field so the later checks are reached. It is not
		// the one the server sent, so once name, ID and phone are good again, the code check fails
		// last.
		int[] fields = { R.id.xinfang_complain_name, R.id.xinfang_complain_ID_num, TEL };
		String[][] badAndToast = { { "Zhang San", "请填写正确的中文姓名" }, { "320102198003150013", "请检查身份证号是否填写正确" },
				{ "1391234567", "请检查电话号码是否填写正确" } };
		// Each field gets a bad value while the others stay valid, and its own toast is checked;
		// the good value then goes back so the next check is isolated.
		for (int i = 0; i < fields.length; i++) {
			String good = text(fields[i]);
			set(fields[i], badAndToast[i][0]);
			submitGives(badAndToast[i][1]);
			set(fields[i], good);
		}
		submitGives("请检查验证码输入是否正确");
		// No check passed, so the form started nothing and the server holds no complaint.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertTrue(server.complaints().isEmpty());
	}

	@Test
	public void getCodeChecksTheNumberSendsTheCodeAndCountsDown() {
		open(null);
		Button button = form.findViewById(R.id.xinfang_complain_getCode);
		set(TEL, "1391234567");
		// A 10-digit number is rejected before any request: a toast, and the button stays enabled.
		button.performClick();
		assertEquals("请检查电话号码是否填写正确", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());

		set(TEL, PHONE);
		button.performClick();
		// A valid number disables the button at once and shows 120 seconds. The SMS goes out in
		// the background, so wait for its toast before reading what the server recorded.
		assertFalse(button.isEnabled());
		assertEquals("120秒", button.getText().toString());
		awaitToast("短信验证码稍后将以短信形式发送至您手机，请注意查收");
		List<Map<String, String>> sms = server.sms();
		assertEquals(1, sms.size());
		assertEquals(PHONE, sms.get(0).get("phone"));
		assertTrue(sms.get(0).get("content").matches("您好，您的信访验证码为：\\d{6}"));
		// The paused main looper runs the countdown only as time is advanced. After 1 s it shows
		// 119, and 119 s more makes 120 s in all, which re-enables the button with its retry text
		// and the countdown-over toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119秒", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertTrue(button.isEnabled());
		assertEquals("重新获取", button.getText().toString());
		assertEquals("倒计时结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsSwitchOffHidesCodeRowAndSubmitsWithoutCodeThenHomeOpensNewForm() {
		// With the SMS switch off, the code row is hidden and submit needs no code, so the server
		// records no SMS.
		server.setNoteSwitch(false);
		open(null);
		assertEquals(View.GONE, form.findViewById(R.id.msg_line).getVisibility());
		fill();
		Activity done = submit();
		assertEquals(1, server.complaints().size());
		assertTrue(server.sms().isEmpty());
		// The toolbar's home item acts like back on the success screen.
		assertOpensNewForm(done, () -> done.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
	}

	/** Opens the form and waits until areas, categories and the SMS switch have loaded. */
	private void open(Intent intent) {
		// setup() takes the form through create, start and resume; its data loads in the
		// background, and linelayout turning visible marks that loading is done.
		form = Robolectric.buildActivity(XinFangComplainActivity.class, intent).setup().get();
		await(() -> form.findViewById(R.id.linelayout).getVisibility() == View.VISIBLE);
	}

	/** A valid form but for the code; area and category picked through their pop-ups. */
	private void fill() {
		// The area tree is tapped once and the category tree twice, parent then child; the first
		// test checks the resulting values.
		click(R.id.xinfang_complain_address);
		tap("玄武区");
		click(R.id.xinfang_complain_category);
		tap("城乡建设");
		tap("住房保障");
		set(R.id.xinfang_complain_name, "张三");
		set(R.id.xinfang_complain_ID_num, ID);
		set(R.id.xinfang_complain_detail_address, "玄武区中山路1号");
		set(TEL, PHONE);
		set(R.id.xinfang_complain_title, "路灯不亮");
		set(R.id.xinfang_complain_input_context, "小区路灯坏了三个月");
		// Position 1 of both spinners is what the first test expects as aim 求决 with xfmdid 03, and
		// isopen 1.
		for (int id : new int[] { R.id.xinfang_complain_purpose, R.id.xinfang_complain_public }) {
			((Spinner) form.findViewById(id)).setSelection(1);
		}
		// Lets work posted by the selections run before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the tree pop-up that shows this name. */
	private static void tap(String name) {
		// Rows are built fresh through the adapter to read their names, so a row need not be on
		// screen. The first row whose list_item_name matches is clicked, and a missing name fails
		// the test.
		ListView list = popup().getContentView().findViewById(R.id.upPopWindow_treeList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.list_item_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no row " + name);
	}

	private static PopupWindow popup() {
		// The latest PopupWindow Robolectric recorded for the app, which is the pop-up of the row
		// clicked last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Writes a picture on the phone's storage and answers the picker that cell 0 opens with it. */
	private String addPicture(String name) throws Exception {
		// The picker lists files from external storage, so the picture must exist there before
		// cell 0 is tapped.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40x30 bitmap; its width is what the first test checks after upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		cell(0);
		Intent picker = shadowOf(form).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(MultiImageSelectorActivity.class, picker).setup().get();
		// The picker's first content child is used as the file list. Its adapter items are paths,
		// compared with this file's path to find the row.
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		int row = 0;
		while (!file.getPath().equals(files.getAdapter().getItem(row))) {
			row++;
		}
		// The picker's result code and intent after the click are handed back to the form through
		// receiveResult, paired with the intent the form started.
		files.performItemClick(null, row, row);
		shadowOf(form).receiveResult(picker, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return file.getPath();
	}

	private void cell(int position) {
		GridView grid = form.findViewById(R.id.xinfang_complain_gridview);
		// An item click on the grid needs a row view, so one is built from the adapter.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Taps the first picture and answers the dialog with this button. */
	private void deleteDialog(int button) {
		// Cell 1 is the first picture, since cell 0 is the add cell; tapping it raises the delete
		// confirmation.
		cell(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除图片？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Lets work posted by the click run before the caller reads the grid.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void submitGives(String toast) {
		// Reset so an older toast cannot satisfy the check; the toast must come straight from the
		// click, with no waiting.
		ShadowToast.reset();
		click(R.id.xinfang_complain_summit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Submits; the form closes and the success screen opens with the intent the form built. */
	private Activity submit() {
		click(R.id.xinfang_complain_summit);
		// peek, not get, so the intent stays queued for started() to take and check.
		await(() -> shadowOf(form).peekNextStartedActivity() != null);
		// The form finishes itself as it opens the success screen.
		assertTrue(form.isFinishing());
		return Robolectric.buildActivity(SummitSuccessActivity.class, started(form, SummitSuccessActivity.class))
				.setup().get();
	}

	/**
	 * back is the action that leaves the success screen. Either way it must finish that screen and
	 * start a complaint form, which is opened and must be empty: a blank name and the address back
	 * at its placeholder.
	 */
	private void assertOpensNewForm(Activity done, Runnable back) {
		back.run();
		assertTrue(done.isFinishing());
		open(started(done, XinFangComplainActivity.class));
		assertEquals("", text(R.id.xinfang_complain_name));
		assertEquals("--请选择--", text(R.id.xinfang_complain_address));
	}

	private static Intent started(Activity from, Class<?> to) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void click(int id) {
		form.findViewById(id).performClick();
	}

	private void set(int id, String s) {
		((TextView) form.findViewById(id)).setText(s);
	}

	private String text(int id) {
		return text(form, id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
