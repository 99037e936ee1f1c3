/*
 * Shows the details of one petition reply passed in through the launching Intent and lets the
 * visitor open its handling process, fetch its attachments and, when allowed, submit a rating.
 * onCreate takes the first ReData from the "redata" extra and copies the "process" extra into its
 * own bundle. It then calls initViews, which fills the header fields and picks one of three rating
 * layouts from the "ispj" and "iscanpj" flags, and initEvents, which wires up the process and
 * attachment links. Every click goes through the shared ClickListener, which branches on the view
 * id, and spinner choices sit in the company and department fields until the rating button posts
 * them. The attachment lookup and the rating submission are asynchronous HTTP calls whose
 * callbacks dismiss the shared loading dialog, then show a toast, finish the screen or open a
 * popup list.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytebex.www.yangguangxinfang.jiangsu.adapter.FuJianAdapter;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.AttachBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.Pjinfo;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.ReData;
import com.sytebex.www.yangguangxinfang.jiangsu.util.FontSetting;
import com.sytebex.www.yangguangxinfang.jiangsu.util.MyFileDownloadDialog;
import com.sytebex.www.yangguangxinfang.jiangsu.util.ShowLoadDialog;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信访详情查询结果界面
 * 
 */
public class XinFangIDQueryResultActivity extends ActionBarActivity {

	private String TAG = "XinFangIDQueryResultActivity";
	private TextView name_TextView; // 姓名
	private TextView xinfang_num_TextView; // 信访号
	private TextView title_TextView; // 标题
	private TextView banli_process_TextView; // 办理流程
	private TextView fujian_TextView; // 办理附件
	private TextView banli_result_TextView; // 办理结果
	private Button estimate_Button; // 评价按钮
	private TextView wuxiao_TextView; // 无效
	private ListView listView; // 附件列表

	/**
	 * The extras read from this bundle are "process", "ispj", "iscanpj" and "isprocess".
	 */
	private Bundle bundle; // Intent中传来的数据
	private Bundle processBundle; // 传给办理流程界面的数据
	private Intent intent;
	private List<Pjinfo> listPjInfo; // 评价

	/**
	 * Index 0 of the "redata" list; every displayed field and both network requests take their
	 * values from it.
	 */
	private ReData mRedata; // 第一条回复信息
	private ScrollView mScrollView;
	
	
	/**
	 * getAttach and the rating click branch each replace this with a new client before sending,
	 * and asynPost relies on that assignment having happened first.
	 */
	private AsyncHttpClient asyncHttpClient;
	private JSONObject jsonObject = null;
	private JSONArray jsonArray = null;
	
	/**
	 * Filled by Gson from the attachment response and handed to the popup list.
	 */
	private List<AttachBean> mAttachList;
	private MyFileDownloadDialog dialog;
	
	// 已经评价情况下
	// 第一种情况 评价了单位 未评价部门
	// 第一种情况 评价了部门 未评价单位
	private TextView object_tv; // 评价对象
	private TextView level_tv; // 满意程度
	private TextView content_tv; // 评价内容
	// 第二种情况 评价了单位 和部门
	private TextView company_level_tv; // 单位的满意程度
	private TextView company_content_tv; // 单位的评价内容
	private TextView department_level_tv; // 部门的满意程度
	private TextView department_content_tv; // 部门的评价内容

	// 尚未评价情况下
	private Spinner company_Spinner; // 单位的评价信息 的spinner
	private EditText company_EditText; // 单位的评价信息 的评价内容
	/**
	 * The spinner listener sets the text and position; the submit check treats position 0 as
	 * "nothing chosen".
	 */
	private String company_str;
	private int company_id;
	private Spinner department_Spinner; // 部门的评价信息 的spinner
	private EditText department_EditText; // 部门的评价信息 的评价内容
	private String department_str;
	private int department_id;

	// PopupWindow相关
	private PopupWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinfang_id_query_result);

		// "返回"按钮初始化
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		intent = this.getIntent();
		bundle = intent.getExtras();
		processBundle = new Bundle();
		// Only the "process" entry is copied, so the process screen receives that value and
		// nothing else from this Intent.
		processBundle.putSerializable("process", bundle.getSerializable("process"));
		// Only the first reply is shown, so the extra must be a non-empty List<ReData>.
		mRedata = ((List<ReData>) intent.getSerializableExtra("redata")).get(0);
		// initViews has to run before initEvents because initEvents attaches listeners to text
		// views that initViews looks up.
		initViews();
		initEvents();
	}

	// 初始化控件并更新UI
	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked") 
	public void initViews() {
		mScrollView=(ScrollView) findViewById(R.id.query_result_scrollview);
		name_TextView = (TextView) findViewById(R.id.query_result_name);
		// The last argument matches the length of the label prefix: 3 for the three characters of
		// 姓名：, 4 for 信访号：.
		name_TextView.setText(FontSetting.setFont("姓名：" + mRedata.getVisitorname(), 0, 3));
		xinfang_num_TextView = (TextView) findViewById(R.id.query_result_xinfang_num);
		xinfang_num_TextView.setText(FontSetting.setFont("信访号：" + mRedata.getId(), 0, 4));
		title_TextView = (TextView) findViewById(R.id.query_result_title);
		//判断标题是不是空的，是就显示 "信访人未填写标题"
		if(mRedata.getTitle().length()==0){
			title_TextView.setText(FontSetting.setFont("标题：信访人未填写标题", 0, 3));
		}else{
			title_TextView.setText(FontSetting.setFont("标题：" + mRedata.getTitle(), 0, 3));
		}
		

		banli_process_TextView = (TextView) findViewById(R.id.query_result_banli_process);
		fujian_TextView = (TextView) findViewById(R.id.query_result_banli_fujian);
		banli_result_TextView = (TextView) findViewById(R.id.query_result_banli_result);
		// A null or empty result shows a placeholder; otherwise the HTML is parsed and
		// concatenated with "", so the TextView receives a plain String without any spans.
		if (mRedata.getResult() == null || "".equals(mRedata.getResult())) {
			banli_result_TextView.setText("暂无办理结果");
		} else {
			banli_result_TextView.setText(Html.fromHtml(mRedata.getResult())+"");
		}

		estimate_Button = (Button) findViewById(R.id.query_result_estimate);
		wuxiao_TextView = (TextView) findViewById(R.id.query_result_wuxiao);
		// For an invalid letter the whole scroll view is hidden and a fixed notice is shown
		// instead; the rest of initViews still runs.
		if ("-11".equals(mRedata.getIsxf())) { //isxf字段 -11：无效
			mScrollView.setVisibility(View.GONE);
			wuxiao_TextView.setVisibility(View.VISIBLE);
			wuxiao_TextView.setText("由于你的来信不符合国务院《信访条例》的相关要求，因此难以具体办理，请谅解。");
		}

		// 隐藏的两个 查询结果页面是否已经评价的标志
		if ("yes".equals(bundle.get("ispj"))) { // 已经评价的情况

			LinearLayout line = (LinearLayout) findViewById(R.id.query_result_pingjia);
			// 得到List<Pjinfo> 评价信息 ~如果有两个就是评价了单位和部门，如果是一个就是评价了单位或者部门
			listPjInfo = (List<Pjinfo>) intent.getSerializableExtra("pjinfo");
			// Two or more entries means both the responsible unit and the department were rated;
			// only the first two entries are read.
			if (listPjInfo.size() >= 2) { // 评价了单位和部门的情况

				View view = LayoutInflater.from(this).inflate(R.layout.xinfang_id_query_result_pingjia_two, null);
				company_level_tv = (TextView) view.findViewById(R.id.xinfang_id_query_result_pingjia_two_company_level);
				company_content_tv = (TextView) view.findViewById(R.id.xinfang_id_query_result_pingjia_two_company_content);
				department_level_tv = (TextView) view
						.findViewById(R.id.xinfang_id_query_result_pingjia_two_department_level);
				department_content_tv = (TextView) view
						.findViewById(R.id.xinfang_id_query_result_pingjia_two_department_content);

				// 如果第一个是对单位的评分，则第一项表示单位评分，否则第二项表示单位评分
				for (int i = 0; i < 2; i++) {
					if ("1".equals(listPjInfo.get(i).getType())) { // 单位评分

						//满意程度（单位）
						if(listPjInfo.get(i).getGrade().length()==0){
							// 5 matches the five characters of 满意程度：, and also of 评价内容： below.
							company_level_tv.setText(FontSetting.setFont("满意程度：信访人未填写", 0, 5));
						}else{
							company_level_tv.setText(FontSetting.setFont("满意程度："
									+ listPjInfo.get(i).getGrade().toString(), 0, 5));
						}
						//评价内容（单位）
						if(listPjInfo.get(i).getContent().length()==0){
							// When the content is empty, plain text is set without the bold label
							// prefix.
							company_content_tv.setText("信访人未填写评价内容");
						}else{
							company_content_tv.setText(FontSetting.setFont("评价内容：\n      "
									+ listPjInfo.get(i).getContent().toString(), 0, 5));
						}
					} else { // 部门评分
						//满意程度（部门）
						if(listPjInfo.get(i).getGrade().length()==0){
							department_level_tv.setText(FontSetting.setFont("满意程度：信访人未填写", 0, 5));
						}else{
							department_level_tv.setText(FontSetting.setFont("满意程度："
									+ listPjInfo.get(i).getGrade().toString(), 0, 5));
						}
						//评价内容（部门）
						if(listPjInfo.get(i).getContent().length()==0){
							department_content_tv.setText("信访人未填写评价内容");
						}else{
							department_content_tv.setText(FontSetting.setFont("评价内容：\n      "
									+ listPjInfo.get(i).getContent().toString(), 0, 5));
						}
					}
				}			
				
				// The layout is inflated with no parent and then appended to the
				// query_result_pingjia container.
				line.addView(view);

			} else { // 只评价了单位或者部门的情况(评价了谁加谁的判断)				

				// With a single entry, its type only decides the heading: "1" means the
				// responsible unit, anything else means the petition department.
				View view = LayoutInflater.from(this).inflate(R.layout.xinfang_id_query_result_pingjia_one, null);
				object_tv = (TextView) view.findViewById(R.id.xinfang_id_query_result_pingjia_one_tv);
				if ("1".equals(listPjInfo.get(0).getType())) {
					object_tv.setText("对责任单位评价");
				} else {
					object_tv.setText("对信访部门评价");
				}
				level_tv = (TextView) view.findViewById(R.id.xinfang_id_query_result_pingjia_one_tv1);
				content_tv = (TextView) view.findViewById(R.id.xinfang_id_query_result_pingjia_one_tv2);
				//满意程度
				if(listPjInfo.get(0).getGrade().length()==0){
					level_tv.setText(FontSetting.setFont("满意程度：信访人未填写", 0, 5));
				}else{
					level_tv.setText(FontSetting.setFont("满意程度：" + listPjInfo.get(0).getGrade().toString(), 0, 5));
				}
				//评价内容
				if(listPjInfo.get(0).getContent().length()==0){
					content_tv.setText("信访人未填写评价内容");
				}else{
					content_tv.setText(FontSetting.setFont("评价内容：\n      " + listPjInfo.get(0).getContent().toString(), 0, 5));
				}				

				line.addView(view);
			}

		} else if ("no".equals(bundle.get("ispj")) && "yes".equals(bundle.get("iscanpj"))) { // 没有评价且可评价的情况
			
			LinearLayout line = (LinearLayout) findViewById(R.id.query_result_pingjia);

			// Both spinners share one listener class, which tells them apart by view id.
			View view = LayoutInflater.from(this).inflate(R.layout.xinfang_id_query_result_no_pingjia, null);
			// 单位评价信息
			company_Spinner = (Spinner) view.findViewById(R.id.query_result_company_spinner);
			company_Spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
			company_EditText = (EditText) view.findViewById(R.id.query_result_company_input);

			// 部门评价信息
			department_Spinner = (Spinner) view.findViewById(R.id.query_result_department_spinner);
			//设置spinner被选中监听
			department_Spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
			department_EditText = (EditText) view.findViewById(R.id.query_result_department_input);
			
			// The button is made visible and clickable only in this branch, so the estimate case
			// in ClickListener runs only when the form's spinners and inputs exist.
			estimate_Button.setVisibility(View.VISIBLE);
			estimate_Button.setOnClickListener(new ClickListener());

			line.addView(view);

		}

	}

	// 各种监听形成的事件
	public void initEvents() {
		// 按钮监听
		banli_process_TextView.setOnClickListener(new ClickListener());
		fujian_TextView.setOnClickListener(new ClickListener());

	}

	// spinner监听事件
	class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// parent.getId() identifies which spinner fired; the display text is kept for the POST
			// and the position for the completeness check.
			switch (parent.getId()) {
			// spinner监听
			case R.id.query_result_company_spinner: // 单位评价

				// The selected item's toString() is exactly what is later sent as the grade.
				company_str = company_Spinner.getSelectedItem().toString();
				company_id = position;
				break;
			case R.id.query_result_department_spinner: // 部门评价
				department_str = department_Spinner.getSelectedItem().toString();
				department_id = position;
				break;

			default:
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// OnClickListener事件
	class ClickListener implements View.OnClickListener {

		/**
		 * One listener class serves the process link, the attachment link and the rating button;
		 * each view gets its own instance, but the class holds no state.
		 */
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.query_result_banli_process: // 办理流程
				// The process screen opens only when the "isprocess" extra equals "yes"; otherwise
				// a toast says the letter has no handling process.
				if ("yes".equals(bundle.get("isprocess"))) {
					Intent intent = new Intent(XinFangIDQueryResultActivity.this, BanLiProcessActivity.class);
					intent.putExtras(processBundle);
					startActivity(intent);
				
				} else {
					Toast.makeText(XinFangIDQueryResultActivity.this, "该信件没有相关办理流程", Toast.LENGTH_SHORT).show();
				}

				break; 
				
				
			case R.id.query_result_banli_fujian: // 办理结果附件
				
				// isend arrives as a String and is parsed here, so a non-numeric value throws
				// NumberFormatException before any request is made.
				getAttach(mRedata.getId(),Integer.parseInt(mRedata.getIsend()));
			
				break; 
				
				
			case R.id.query_result_estimate: // 评价
				// All four inputs are required. For example, company at position 2 with text but
				// department at position 0 gives the toast, and nothing is sent.
				if (company_id == 0 || company_EditText.getText().length() == 0 || department_id == 0
						|| department_EditText.getText().length() == 0) {  
					Toast.makeText(XinFangIDQueryResultActivity.this, "请将评价信息填写完整", Toast.LENGTH_SHORT).show();
				} else {
					asyncHttpClient=new AsyncHttpClient();
					// 评价网络请求
					asynPost(mRedata.getId(), company_str, company_EditText.getText().toString(), department_str,
							department_EditText.getText().toString());
					// 显示等待对话框
					ShowLoadDialog.getInstance().showActivityAnimation(XinFangIDQueryResultActivity.this, "正在提交");
				}
				break;
			}
		}
	}

	// 评价网络请求方法
	public void asynPost(String id, String company_grade, String company_content, String department_grade,
			String department_content) {
		// grade1 and content1 carry the company rating, grade2 and content2 the department rating.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("grade1", company_grade);
		params.put("content1", company_content);
		params.put("grade2", department_grade);
		params.put("content2", department_content);

		asyncHttpClient.post("http://203.0.113.55/MassPortVersions/Post_Pj.ashx", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// 隐藏等待对话框
				ShowLoadDialog.getInstance().dismiss();
				try {

					// The reply must be a JSON object with a "result" key. "success" toasts and
					// closes the screen, any other value toasts a failure, and malformed JSON is
					// only printed because the dialog has already been dismissed.
					jsonObject = new JSONObject(content);

					String result = jsonObject.getString("result");
					if ("success".equals(result)) {
						Toast.makeText(XinFangIDQueryResultActivity.this, "评价成功", Toast.LENGTH_SHORT).show();

						XinFangIDQueryResultActivity.this.finish();
					} else {
						Toast.makeText(XinFangIDQueryResultActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// 隐藏等待对话框
				ShowLoadDialog.getInstance().dismiss();
				Toast.makeText(XinFangIDQueryResultActivity.this, "网络繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ActionBar的"返回"按钮点击监听事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the back arrow enabled in onCreate; it closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//网络请求得到附件
	private void getAttach(String xfid,int isend) {
		
		// Each attachment lookup gets a fresh client.
		asyncHttpClient=new AsyncHttpClient();
		
		// MessageFormat fills {0} with the reply id and {1} with isend, formatting the int with
		// the locale's number format, so a value of 1000 or more would appear with a grouping
		// separator such as 1,000.
		String url = MessageFormat.format(
				"http://203.0.113.55/MassPortVersions/PortHandler.ashx?action=GetAttachmentData&xfid={0}&isend={1}",
				xfid, isend);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				// The shared loading dialog is dismissed in both outcomes.
				ShowLoadDialog.getInstance().dismiss();
				Log.e("sdc","获取附件成功"+content);
				Gson gson=new Gson();
				// Gson turns the JSON array into AttachBean objects; an empty list gives a "no
				// attachments" toast, otherwise the popup opens.
				mAttachList = gson.fromJson(content, new TypeToken<List<AttachBean>>(){}.getType());
								
				if(mAttachList.size()==0){
					Toast.makeText(XinFangIDQueryResultActivity.this, "没有相关附件", Toast.LENGTH_SHORT).show();
				}else{
					popWindow(mAttachList);
				}	

			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				ShowLoadDialog.getInstance().dismiss();
				ShowLoadDialog.showFailToast(XinFangIDQueryResultActivity.this, "网络请求失败");
			}

		});


	}
	
	@SuppressLint("NewApi")
	private void popWindow(final List<AttachBean> list) {

		LayoutInflater inflater = LayoutInflater.from(this);
		// 引入PopupWindow的布局
		View view = inflater.inflate(R.layout.fujian_pop_window, null);

		// 获取屏幕的width和height
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		Log.v("zxy", "width=" + width + ",height=" + height);
		// The popup spans the full screen width, wraps its content height and is focusable.
		popWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// With a background drawable and outside touch enabled, a tap outside the popup dismisses
		// it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The activity window is dimmed to 0.8 alpha while the popup is open, and the dismiss
		// listener below restores it to 1.
		params.alpha = 0.8f;
		getWindow().setAttributes(params);

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		// 设置PopupWindow显示的位置，根据xoff,yoff计算x,y的坐标
		View parent = inflater.inflate(R.layout.xinfang_id_scan_activity, null);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		

		// The list is filled after the popup is shown, using the same list that was passed in.
		listView = (ListView) view.findViewById(R.id.fujian_list_view);
		listView.setAdapter(new FuJianAdapter(this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Each tap builds a new download dialog from the tapped attachment's name and path
				// and starts the download at once; the field keeps only the latest one.
				dialog=new MyFileDownloadDialog(XinFangIDQueryResultActivity.this, list.get(position)
						.getAttachmentName(),list.get(position).getAttachmentPath() );
				dialog.startDownloadFile();
				
			}
		});

	}
}
