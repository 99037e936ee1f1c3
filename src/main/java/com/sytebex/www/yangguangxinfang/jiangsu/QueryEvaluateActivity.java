/*
 * Lets the user pick a query mode on a spinner, enter a petition number or a name plus ID card
 * number, and fetch the matching record over HTTP. The spinner listener stores the chosen position
 * in choose. The click listener checks the input against it, and asynGet uses it to pick the
 * endpoint. On a "success" reply, asynGet picks a Gson bean class from the isprocess and ispj
 * flags and copies its lists into fields. It then hands them, with the flags, to one of two result
 * activities. A loading dialog is shown after each request starts and dismissed in both response
 * callbacks.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.IDNumQueryResultBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.Pjinfo;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.ProcessYes;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.ReData;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.XinFangIDQueryResultNoProcessNoPJBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.XinFangIDQueryResultNoProcessWithPJBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.XinFangIDQueryResultWithProcessNoPJBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.XinFangIDQueryResultWithProcessWithPJBean;
import com.sytebex.www.yangguangxinfang.jiangsu.util.ShowLoadDialog;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信访评价的查询Activity
 */
public class QueryEvaluateActivity extends ActionBarActivity{
	private String TAG = "QueryEvaluateActivity";
	private Spinner choose_Spinner;
	private EditText name_EditText;
	private EditText num_EditText;
	private Button query_Button;
	
	/**
	 * Spinner position from the last selection: 0 means no mode chosen, 1 queries by petition
	 * number, 2 by name plus ID card number.
	 */
	private int choose;				//选择条件
	
	private AsyncHttpClient asyncHttpClient;
	private Intent intent = null;
	/**
	 * Lists read from the Gson bean in asynGet and handed on as extras; listProcess and listPjInfo
	 * are only assigned by branches whose bean carries those sections.
	 */
	private List<ReData> listReData;
	private List<ProcessYes> listProcess;
	private List<Pjinfo> listPjInfo;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinfang_evaluate_fragment);
		
		//对ActionBar做相关处理，使其具有返回到父activity按钮功能
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		//调用初始化方法
		initViews();
		initEvents();
	}
	
	@Override
	public void onResume(){
		// Runs each time the screen comes back to the foreground, so returning from a result
		// screen starts with empty inputs; moving the spinner back to 0 also fires its listener
		// when the position changes, which hides both fields.
		name_EditText.setText("");
		num_EditText.setText("");
		choose_Spinner.setSelection(0);
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		//对ActionBar中返回按钮的监听
		case android.R.id.home:
			// The home button only closes this screen, returning to whatever launched it.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	//实现初始化界面控件的方法
	public void initViews(){
		choose_Spinner = (Spinner) findViewById(R.id.xinfang_evaluate_spinner);
		name_EditText = (EditText) findViewById(R.id.xinfang_evaluate_name);
		num_EditText = (EditText) findViewById(R.id.xinfang_evaluate_num);
		query_Button = (Button) findViewById(R.id.xinfang_evaluate_query);
	}
	
	// 实现注册事件监听的方法
	public void initEvents() {
		// 为按钮 注册一个事件监听
		query_Button.setOnClickListener(new ButtonOnClickListener());
		// 为spinner 注册一个条目选中事件 监听
		choose_Spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
	}
	
	/*
	 * 使用AsyncHttpClient对象实现网络请求  	get
	 */
	public void asynGet(final Context context ,String name,String num){
		
		// A fresh client is created for every query.
		asyncHttpClient = new AsyncHttpClient();
		String url = null;
		// Position 1 sends only the number and position 2 sends name and number; both go through
		// encodeParam so spaces and non-ASCII names survive in the query string, e.g. a space
		// becomes "+".
		if(choose == 1){
			url = MessageFormat.format("http://203.0.113.10/MassPortVersions/XfCx_Id.ashx?id={0}", encodeParam(num));
		}else if(choose == 2){
			url = MessageFormat.format("http://203.0.113.10/MassPortVersions/XfCx_IdCard.ashx?visitorname={0}&id={1}", encodeParam(name),encodeParam(num));
		}
		Log.e("","url="+url);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				//取消可视请求提示框
				ShowLoadDialog.getInstance().dismiss();
				
				Bundle bundle = new Bundle();
				JSONObject object = null;
				String result = null;
				String type = null;
				String isprocess = null;
				String ispj = null;
				Gson gson = new Gson();
				// If the body is not valid JSON, result stays null, matches none of the cases
				// below, and ends in the final else with the server-failure toast.
				try {
					
					object = new JSONObject(content);
					
					result = object.getString("result");
					bundle.putString("result",result);
					
					type = object.getString("type");
					bundle.putString("type",type);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// "none" means no record matched; "CxError" means the server's own query failed.
				if("none".equals(result)){
					Toast.makeText(context, "没有查询结果,请确认信访号或身份证号是否输入正确", Toast.LENGTH_SHORT).show();
				}else if("CxError".equals(result)){
					Toast.makeText(context, "服务器查询失败", Toast.LENGTH_SHORT).show();
				}else if("success".equals(result)){
					Log.e("","success"+content);
					// Petition-number replies go to XinFangIDQueryResultActivity with the
					// isprocess and ispj flags in the bundle; iscanpj is read only when ispj is
					// "no".
					if("xfid".equals(type)){
						try {
							intent = new Intent(context,XinFangIDQueryResultActivity.class);
							isprocess = object.getString("isprocess");
							bundle.putString("isprocess",isprocess);
							ispj = object.getString("ispj");
							bundle.putString("ispj",ispj);
							if("no".equals(ispj)){
								String iscanpj = object.getString("iscanpj");
								bundle.putString("iscanpj",iscanpj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The bean class mirrors which sections the reply carries: isprocess "yes"
						// adds a process list, and ispj other than "no" adds pjinfo. For example,
						// isprocess "yes" with ispj "no" selects WithProcessNoPJ and fills
						// listReData and listProcess.
						if("yes".equals(isprocess)){//受理情况显示
							if("no".equals(ispj)){
								Log.e("",TAG+content);
								XinFangIDQueryResultWithProcessNoPJBean bean = gson.fromJson(content.toString(), XinFangIDQueryResultWithProcessNoPJBean.class);
								listReData = bean.getReData();
								listProcess = bean.getProcess();
							}else{
								XinFangIDQueryResultWithProcessWithPJBean bean = gson.fromJson(content.toString(), XinFangIDQueryResultWithProcessWithPJBean.class);
								listReData = bean.getReData();
								listProcess = bean.getProcess();
								listPjInfo = bean.getPjinfo();
							}
						}else if("no".equals(isprocess)){
							if("no".equals(ispj)){
								XinFangIDQueryResultNoProcessNoPJBean bean = gson.fromJson(content.toString(), XinFangIDQueryResultNoProcessNoPJBean.class);
								listReData = bean.getReData();
							}else{
								XinFangIDQueryResultNoProcessWithPJBean bean = gson.fromJson(content.toString(), XinFangIDQueryResultNoProcessWithPJBean.class);
								listReData = bean.getReData();
								listPjInfo = bean.getPjinfo();
								
							}
						}else if("msg".equals(isprocess)){
							if("no".equals(ispj)){
								XinFangIDQueryResultNoProcessNoPJBean bean = gson.fromJson(content.toString(), XinFangIDQueryResultNoProcessNoPJBean.class);
								listReData = bean.getReData();
							}else{
								XinFangIDQueryResultNoProcessWithPJBean bean = gson.fromJson(content.toString(), XinFangIDQueryResultNoProcessWithPJBean.class);
								listReData = bean.getReData();
								listPjInfo = bean.getPjinfo();
							}
						}
			
					}else if("idcard".equals(type)){
						// ID-card replies carry only reData and open IDNumQueryResultActivity.
						intent = new Intent(context,IDNumQueryResultActivity.class);
						IDNumQueryResultBean bean = gson.fromJson(content.toString(), IDNumQueryResultBean.class);
						listReData = bean.getReData();
					}
					// redata and pjinfo are put directly on the intent, while process goes into
					// the bundle; putExtras then merges the bundle, so the receiver reads all
					// three plus the flags from the same extras. The casts work because Gson
					// builds list fields as ArrayList, which is Serializable.
					intent.putExtra("redata",(Serializable)listReData);
					intent.putExtra("pjinfo",(Serializable)listPjInfo);
					bundle.putSerializable("process",(Serializable)listProcess);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(context, "服务器查询失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				// Network errors dismiss the dialog and show a failure toast; nothing is started.
				super.onFailure(error);
				//取消可视请求提示框
				ShowLoadDialog.getInstance().dismiss();
				ShowLoadDialog.showFailToast(context, "网络请求失败");
			}
		});
	}
	
	/**
	 * UTF-8 is always available on Java platforms, so the checked exception is rethrown unchecked
	 * instead of being handled; callers pass toString() results, never null.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/*
	 * 查询按钮的 事件处理
	 */
	class ButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.xinfang_evaluate_query:
				if(choose == 0){
					Toast.makeText(QueryEvaluateActivity.this, "请选择查询条件", Toast.LENGTH_SHORT).show();
				}else if(choose == 1){
					if(num_EditText.getText().length() == 0){
						Toast.makeText(QueryEvaluateActivity.this, R.string.please_complete_context, Toast.LENGTH_SHORT).show();
					}else{
						// The name is passed in mode 1 too, but asynGet leaves it out of the URL
						// for that mode.
						asynGet(QueryEvaluateActivity.this, name_EditText.getText().toString(), num_EditText.getText().toString());
						ShowLoadDialog.getInstance().showActivityAnimation(QueryEvaluateActivity.this,"正在查询");
					}
				}else if(choose == 2){
					if(name_EditText.getText().length() == 0 || num_EditText.getText().length() == 0){
						Toast.makeText(QueryEvaluateActivity.this, R.string.please_complete_context, Toast.LENGTH_SHORT).show();
					}else{
						asynGet(QueryEvaluateActivity.this, name_EditText.getText().toString(), num_EditText.getText().toString());
						ShowLoadDialog.getInstance().showActivityAnimation(QueryEvaluateActivity.this,"正在查询");
					}
					
				}
				break;
			}
			
		}
	}
	
	/*
	 * spinner中 的条目 选中事件处理
	 */
	private class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			switch(parent.getId()){
			case R.id.xinfang_evaluate_spinner:
				choose = position;
				if(choose == 0){
					name_EditText.setHint("");
					num_EditText.setHint("");
					num_EditText.setVisibility(View.GONE);
					name_EditText.setVisibility(View.GONE);
				}else if(choose == 1){
					name_EditText.setHint("请填写信访人的姓名（选填）");
					num_EditText.setHint("请填写信访号（必填）");
					num_EditText.setVisibility(View.VISIBLE);
					// The name field is hidden in mode 1 even though its hint calls it optional,
					// so only the number is entered.
					name_EditText.setVisibility(View.GONE);
				}else if(choose == 2){
					name_EditText.setHint("请填写信访人的姓名（必填）");
					num_EditText.setHint("请填写身份证号（必填）");
					num_EditText.setVisibility(View.VISIBLE);
					name_EditText.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
}
