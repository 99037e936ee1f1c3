/*
 * Shows a letter form whose inputs stay hidden until two GET requests have both returned: one for
 * content categories and one for the problem's locality. Each response is parsed with Gson into a
 * bean list, and that list later backs a tree popup; picking a leaf there writes the chosen name
 * into the matching text view and field. On submit, onClick copies every input into the String
 * fields, maps the two spinners to codes and rejects any empty entry. summitAction then posts the
 * values as one JSON string and finishes the activity when the reply's ResultState is "true".
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytebex.www.yangguangxinfang.jiangsu.adapter.SimpleTreeAdapter;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.NeiRongFenLeiBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.WenTiShuDiBean;
import com.sytebex.www.yangguangxinfang.jiangsu.util.ShowLoadDialog;
import com.sytebex.www.yangguangxinfang.jiangsu.util.StrLegalJudgeUtil;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击【领导信箱】显示的页面。
 * 
 */
public class LeaderXinXiangActivity extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * Tag used by every Log.e call in this activity.
	 */
	private static String TAG = "LeaderXinXiangActivity";
	// 数据加载完成后才显示的表单区域
	private LinearLayout line;
	/**
	 * Count of finished startup requests, counting successes and failures alike. Both callbacks of
	 * both requests increment it, and the callback that brings it to isLoaded decides what the
	 * user sees.
	 */
	private int isLoading = 0;
	/**
	 * Number of startup requests launched from onCreate, getContentCategory and getProblemBelong,
	 * so the count reaches this value only after both have answered.
	 */
	private int isLoaded = 2;
	/**
	 * Set by either onFailure. When the count completes, a true value shows the failure toast
	 * instead of revealing the form, which then stays GONE.
	 */
	private boolean loadFailed;
	// 互联网请求客户端
	private AsyncHttpClient asyncHttpClient;

	// 所有数据
	// 姓名
	private EditText mNameET;
	/**
	 * Trimmed values copied from the views in onClick just before validation. summitAction reads
	 * these fields, not the views.
	 */
	private String name;
	// 证件号码
	private EditText mIdNumET;
	private String idNum;
	// 联系方式
	private EditText mTelephoneET;
	private String telephone;
	// 来信人前置地址
	private TextView mAddressET;
	private String formerAddress;
	/**
	 * Sent as FormerAddressId; the locality picker sets it to an empty string, so only the name
	 * carries the choice.
	 */
	private String formerAddressId;
	// 来信人详细地址
	private EditText mDetailAddressET;
	private String detailAddress;
	// 主题
	private EditText mThemeET;
	private String theme;
	// 内容分类
	private TextView mCategoryTV;
	private String questionType;
	/**
	 * Sent as QuestionTypeId; picking a category leaf sets it to an empty string.
	 */
	private String questionTypeId;
	// 诉求函目
	private Spinner mPurposeSpinner;
	private String purpose;
	/**
	 * Code derived from the purpose spinner's label in onClick, e.g. 意见建议 gives "01" and 其他 gives
	 * "99".
	 */
	private String purposeId;
	// 内容
	private EditText mContentET;
	private String content;
	// 是否公开
	private Spinner mPublicSpinner;
	// 提交按钮
	private Button mSummitBtn;

	// 公开字符串
	private String publicStr;

	// 问题属地
	private List<WenTiShuDiBean> mWtsdList = new ArrayList<WenTiShuDiBean>();
	// 内容分类实体
	private List<NeiRongFenLeiBean> mNrflList = new ArrayList<NeiRongFenLeiBean>();

	/**
	 * initViews must run before initEvents and before any response can arrive, since both touch
	 * the views. The two requests run in parallel, and the dialog shown at the end is dismissed by
	 * whichever callback finishes second.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_xin_xiang);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// 初始化互联网请求客户端
		asyncHttpClient = new AsyncHttpClient();

		// 初始化组件
		initViews();

		// 初始化事件
		initEvents();

		// 获取内容分类
		getContentCategory();

		// 获取问题属地
		getProblemBelong();

		// 显示正在加载
		ShowLoadDialog.getInstance().showActivityAnimation(this, "正在加载数据");
	}

	/**
	 * Looks up every form view. The container starts GONE and becomes visible only when both
	 * startup requests have succeeded.
	 */
	private void initViews() {
		line = (LinearLayout) findViewById(R.id.leader_xin_xiang_line);
		line.setVisibility(View.GONE);
		mNameET = (EditText) findViewById(R.id.leader_xin_xiang_name);
		mIdNumET = (EditText) findViewById(R.id.leader_xin_xiang_ID_num);
		mTelephoneET = (EditText) findViewById(R.id.leader_xin_xiang_telephone);
		mAddressET = (TextView) findViewById(R.id.leader_xin_xiang_address);
		mDetailAddressET = (EditText) findViewById(R.id.leader_xin_xiang_detail_address);
		mThemeET = (EditText) findViewById(R.id.leader_xin_xiang_title);
		mCategoryTV = (TextView) findViewById(R.id.leader_xin_xiang_category);
		mPurposeSpinner = (Spinner) findViewById(R.id.leader_xin_xiang_purpose);
		mContentET = (EditText) findViewById(R.id.leader_xin_xiang_content);
		mPublicSpinner = (Spinner) findViewById(R.id.leader_xin_xiang_public);
		mSummitBtn = (Button) findViewById(R.id.leader_xin_xiang_summit);
	}

	/**
	 * Only the two picker text views and the submit button get click handling; the spinners are
	 * read directly at submit time.
	 */
	private void initEvents() {
		mAddressET.setOnClickListener(this);
		mCategoryTV.setOnClickListener(this);
		mSummitBtn.setOnClickListener(this);
	}

	private void initData() {

	}

	// 获取内容分类
	private void getContentCategory() {
		// The body is expected to be a JSON array; it replaces mNrflList, which the category popup
		// reads each time it opens.
		final String urlNrfl = "http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=Nrfl";
		asyncHttpClient.get(urlNrfl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e(TAG, "获取内容分类成功：" + content);
				// Counted before the completion check below. Example: if the locality request
				// already failed, isLoading goes from 1 to 2 here with loadFailed true, so the
				// toast shows and the form stays hidden.
				isLoading = isLoading + 1;
				Gson gson = new Gson();
				mNrflList = gson.fromJson(content,
						new TypeToken<List<NeiRongFenLeiBean>>() {
						}.getType());
				if (isLoading == isLoaded && loadFailed) {
					ShowLoadDialog.getInstance().dismiss();
					Toast.makeText(LeaderXinXiangActivity.this,
							"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				} else if (isLoading == isLoaded) {
					line.setVisibility(View.VISIBLE);
					// 收起正在加载
					ShowLoadDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.e(TAG, "获取内容分类失败：" + error.toString());
				isLoading = isLoading + 1;
				loadFailed = true;
				// Only the second finisher acts. If this failure comes first, the other request's
				// success branch later sees loadFailed and shows the toast.
				if (isLoading == isLoaded) {
					// 收起正在加载
					ShowLoadDialog.getInstance().dismiss();
					Toast.makeText(LeaderXinXiangActivity.this,
							"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 获取问题属地
	private void getProblemBelong() {
		// Uses the same counting scheme as getContentCategory; the parsed array replaces
		// mWtsdList, the source of the locality tree.
		final String urlXfdz = "http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=Xfdz";
		asyncHttpClient.get(urlXfdz, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e(TAG, "获取问题属地成功：" + content);

				isLoading = isLoading + 1;
				Gson gson = new Gson();
				mWtsdList = gson.fromJson(content,
						new TypeToken<List<WenTiShuDiBean>>() {
						}.getType());

				// Either request may finish last, so this check mirrors the one in the category
				// callback exactly.
				if (isLoading == isLoaded && loadFailed) {
					ShowLoadDialog.getInstance().dismiss();
					Toast.makeText(LeaderXinXiangActivity.this,
							"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				} else if (isLoading == isLoaded) {
					line.setVisibility(View.VISIBLE);

					// 收起正在加载
					ShowLoadDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.e(TAG, "获取问题属地失败：" + error.toString());

				isLoading = isLoading + 1;
				loadFailed = true;
				if (isLoading == isLoaded) {
					// 收起正在加载
					ShowLoadDialog.getInstance().dismiss();
					Toast.makeText(LeaderXinXiangActivity.this,
							"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Routes the two picker views to their popups and the button to validation and submission.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 问题属地
		case R.id.leader_xin_xiang_address:
			initProbleBelPopWin();
			break;
		// 内容分类
		case R.id.leader_xin_xiang_category:
			initCategoryPopWin();
			break;
		// 提交
		case R.id.leader_xin_xiang_summit:
			// 给数据赋值
			name = mNameET.getText().toString().trim();
			idNum = mIdNumET.getText().toString().trim();
			telephone = mTelephoneET.getText().toString().trim();
			formerAddress = mAddressET.getText().toString().trim();
			detailAddress = mDetailAddressET.getText().toString().trim();
			theme = mThemeET.getText().toString().trim();
			questionType = mCategoryTV.getText().toString().trim();
			purpose = mPurposeSpinner.getSelectedItem().toString().trim();
			// Maps the chosen purpose label to its code. Any other label leaves purposeId as it
			// was, but position 0 is rejected by the check below.
			if (purpose.equals("求决")) {
				purposeId = "03";
			} else if (purpose.equals("申诉")) {
				purposeId = "02";
			} else if (purpose.equals("揭发控告")) {
				purposeId = "04";
			} else if (purpose.equals("意见建议")) {
				purposeId = "01";
			} else if (purpose.equals("其他")) {
				purposeId = "99";
			}
			content = mContentET.getText().toString().trim();

			publicStr = mPublicSpinner.getSelectedItem().toString();
			if (publicStr.equals("公开")) {
				publicStr = "1";
			} else {
				publicStr = "0";
			}

			// Every text value must be non-empty and both spinners must be off their first entry
			// (position 0). Otherwise a toast asks for the marked items and nothing is sent.
			if (StrLegalJudgeUtil.isEmpty(name)
					|| StrLegalJudgeUtil.isEmpty(idNum)
					|| StrLegalJudgeUtil.isEmpty(telephone)
					|| StrLegalJudgeUtil.isEmpty(formerAddress)
					|| StrLegalJudgeUtil.isEmpty(detailAddress)
					|| StrLegalJudgeUtil.isEmpty(theme)
					|| StrLegalJudgeUtil.isEmpty(questionType)
					|| mPurposeSpinner.getSelectedItemPosition() == 0
					|| StrLegalJudgeUtil.isEmpty(content)
					|| mPublicSpinner.getSelectedItemPosition() == 0) {
				Toast.makeText(LeaderXinXiangActivity.this, "请完善以上红色标记选项",
						Toast.LENGTH_SHORT).show();
			} else {

				// 提交
				summitAction();
			}
			break;
		}
	}

	// 内容分类
	@SuppressLint("NewApi")
	private void initCategoryPopWin() {
		// 第一步：加载页面视图
		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取布局视图对象
		View view = inflater.inflate(R.layout.pop_window_select, null);
		// 第二步：获取屏幕的宽度和高度
		WindowManager windowManager = getWindowManager();
		// The popup takes three quarters of each screen dimension. Example: 1080x1920 gives
		// 810x1440, since the multiplication happens before the integer division.
		Display display = windowManager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		final int width = point.x;
		int height = point.y;
		// 第三步：创建浮动窗体，并设置大小
		final PopupWindow NeiRongFenLeiPopUpWin = new PopupWindow(view,
				width * 3 / 4, height * 3 / 4, true);
		// 第四步：设置背景
		NeiRongFenLeiPopUpWin.setBackgroundDrawable(new BitmapDrawable());
		// 第五步：点击外面消失
		NeiRongFenLeiPopUpWin.setOutsideTouchable(true);
		// 第六步：设置屏幕透明度
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the activity window while the popup is open. The dismiss listener restores alpha 1
		// however the popup closes, including an outside touch.
		params.alpha = 0.8f;
		getWindow().setAttributes(params);
		// 第七步：屏幕透明度恢复
		NeiRongFenLeiPopUpWin
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				});
		// 第八步：显示窗口
		View rootview = inflater.inflate(R.layout.leader_xin_xiang, null);
		// Centered on screen with no offset.
		NeiRongFenLeiPopUpWin.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// 第九步：TreeView
		ListView mTree = (ListView) view.findViewById(R.id.upPopWindow_treeList);
		try {
			// The tree is built from whatever mNrflList holds now, which is the initial empty list
			// until the category request succeeds. The adapter's constructor can throw
			// IllegalAccessException, which is only logged, leaving the popup without an adapter.
			TreeListViewAdapter mAdapter = new SimpleTreeAdapter<NeiRongFenLeiBean>(
					mTree, this, mNrflList, 0);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Only leaf nodes are accepted; a click on any other node changes nothing
					// here.
					if (node.isLeaf()) {
						mCategoryTV.setText(node.getName());

						// 给分类赋值
						questionType = mCategoryTV.getText().toString().trim();
						// Only the category name is kept; its id is sent empty.
						questionTypeId = "";

						// 点击隐藏
						NeiRongFenLeiPopUpWin.dismiss();
					}
				}
			});
			mTree.setAdapter(mAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// 问题属地
	@SuppressLint("NewApi")
	private void initProbleBelPopWin() {
		// 第一步：加载页面视图
		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取布局视图对象
		View view = inflater.inflate(R.layout.pop_window_select, null);
		// 第二步：获取屏幕的宽度和高度
		WindowManager windowManager = getWindowManager();
		// Uses the same size, dimming and dismiss handling as the category popup, but the tree is
		// backed by mWtsdList.
		Display display = windowManager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		final int width = point.x;
		int height = point.y;
		// 第三步：创建浮动窗体，并设置大小
		final PopupWindow WenTiShuDiPopUpWin = new PopupWindow(view,
				width * 3 / 4, height * 3 / 4, true);
		// 第四步：设置背景
		WenTiShuDiPopUpWin.setBackgroundDrawable(new BitmapDrawable());
		// 第五步：点击外面消失
		WenTiShuDiPopUpWin.setOutsideTouchable(true);
		// 第六步：设置屏幕透明度
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		getWindow().setAttributes(params);
		// 第七步：屏幕透明度恢复
		WenTiShuDiPopUpWin
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				});
		// 第八步：显示窗口
		View rootview = inflater.inflate(R.layout.leader_xin_xiang, null);
		WenTiShuDiPopUpWin.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// 第九步：TreeView
		ListView mTree = (ListView) view.findViewById(R.id.upPopWindow_treeList);
		try {
			TreeListViewAdapter mAdapter = new SimpleTreeAdapter<WenTiShuDiBean>(
					mTree, this, mWtsdList, 0);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (node.isLeaf()) {
						// 从叶子节点向上拼接完整的属地名称
						String str = node.getName();
						// Walks up to the root, prefixing each ancestor's name with no separator.
						// Example: leaf C under B under A yields "ABC".
						Node temp = node;
						while (temp.getParent() != null) {
							str = temp.getParent().getName().toString() + str;
							temp = temp.getParent();
						}
						// 给控件赋值
						mAddressET.setText(str);

						// 给属地赋值
						formerAddress = str;
						// The id is sent empty; the joined name is the only locality value
						// submitted.
						formerAddressId = "";

						// 点击隐藏
						WenTiShuDiPopUpWin.dismiss();
					}
				}
			});
			mTree.setAdapter(mAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// 提交
	private void summitAction() {
		// 显示正在提交
		ShowLoadDialog.getInstance().showActivityAnimation(this, "正在提交");

		// 拼接路径
		String url = "http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=InsertJzxxXfj";

		// All values go into one JSON object, sent as the single form field xfinfo. The fixed Way,
		// Source, IsXf, addorg and addorgid entries are the same on every submission.
		RequestParams params = new RequestParams();

		JSONObject jsonObject = new JSONObject();
		// A field that is still null is left out of the object, because JSONObject.put with a null
		// value removes the key.
		try {
			// 姓名
			jsonObject.put("VisitorName", name);
			// 身份证号
			jsonObject.put("IdCard", idNum);
			// 电话号码
			jsonObject.put("MobilePhone", telephone);
			// 来访地址
			jsonObject.put("FormerAddress", formerAddress);
			// 来访地址id
			jsonObject.put("FormerAddressId", formerAddressId);
			// 详细地址
			jsonObject.put("Address", detailAddress);
			// 主题
			jsonObject.put("Title", theme);
			// 分类
			jsonObject.put("QuestionType", questionType);
			// 分类Id
			jsonObject.put("QuestionTypeId", questionTypeId);
			// 目的
			jsonObject.put("Aim", purpose);
			// 目的的id
			jsonObject.put("AimId", purposeId);
			// 内容
			jsonObject.put("Content", content);
			// 是否公开
			jsonObject.put("IsOpen", publicStr);
			// 来源
			jsonObject.put("Way", "领导信箱");
			jsonObject.put("Source", "省局长信箱 ");
			// 数据来源
			jsonObject.put("IsXf", "10");
			// 部门
			jsonObject.put("addorg", "江苏省信访局");
			jsonObject.put("addorgid", "4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("xfinfo", jsonObject.toString());
		Log.e(TAG, "提交数据格式" + jsonObject.toString());

		// The timeout is set on the shared client, so it also applies to any request made through
		// it afterwards.
		asyncHttpClient.setTimeout(5000);
		asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// 收起提交
				ShowLoadDialog.getInstance().dismiss();

				Log.e(TAG, "领导信箱提交成功:" + content);

				JSONObject jsonObject;
				try {
					// Success needs the reply to be a JSON object whose ResultState string equals
					// "true". A non-JSON body or a missing key throws JSONException and is
					// reported as a failure.
					jsonObject = new JSONObject(content);
					// 获取结果状态
					String ResultState = jsonObject.getString("ResultState");
					if ("true".equals(ResultState) == true) {
						Toast.makeText(LeaderXinXiangActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						// Closes the form only after a confirmed success; on any failure the
						// entered data stays on screen.
						finish();
					} else {
						Toast.makeText(LeaderXinXiangActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LeaderXinXiangActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Network-level failure: the dialog is dismissed and the toast asks the user to
				// check the network.
				super.onFailure(error);
				//收起提交
				ShowLoadDialog.getInstance().dismiss();
				
				Log.e(TAG, "领导信箱提交失败:" + error);
				Toast.makeText(LeaderXinXiangActivity.this, "提交失败，请检查当前网络设置",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow enabled in onCreate closes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
