/*
 * Collects a citizen suggestion form and posts it to the server as one JSON string. Each submit
 * click copies every field into member strings and checks the three required ones. summitAction
 * then builds the JSON from those members and posts it. The activity closes only when the reply
 * reports success.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sytebex.www.yangguangxinfang.jiangsu.util.StrLegalJudgeUtil;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RenMinJianYiActivity extends ActionBarActivity{
    private static String TAG = "RenMinJianYiActivity";
	//控件
	private EditText mNameET, mIDNumET, mAddressET, mTelephoneET, mEmailET, mThemeET, mContentET;
	private Spinner mShouLiDepartmentSpi ;
	private Button mSummitBtn;
	/**
	 * Snapshots of the form taken on each click; summitAction reads these rather than the views,
	 * so it must run after the click handler has filled them.
	 */
	private String name, idNum, address, telephone, email, theme, content, shouliDep, orgId;
	//网络异步操作
	private AsyncHttpClient asyncHttpClient;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ren_min_jian_yi);

		//对ActionBar做相关处理,使其具有返回按钮功能
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		initViews();
		initEvents();
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		mNameET = (EditText) findViewById(R.id.ren_min_jian_yi_name);			//姓名
		mIDNumET = (EditText) findViewById(R.id.ren_min_jian_yi_ID_num);		//身份证号
		mAddressET = (EditText) findViewById(R.id.ren_min_jian_yi_address);		//通讯地址
		mTelephoneET = (EditText) findViewById(R.id.ren_min_jian_yi_telephone);	//联系电话
		mEmailET = (EditText) findViewById(R.id.ren_min_jian_yi_e_mail);		//电子邮件
		mThemeET = (EditText) findViewById(R.id.ren_min_jian_yi_title);			//主题
		mContentET = (EditText) findViewById(R.id.ren_min_jian_yi_content);		//内容
		mShouLiDepartmentSpi = (Spinner) findViewById(R.id.ren_min_jian_yi_shouli_danwei);	//受理单位
		mSummitBtn = (Button) findViewById(R.id.ren_min_jian_yi_summit);	//提交按钮
	}
	
	/**
	 * 注册监听事件
	 */
	private void initEvents() {
		mSummitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//getText().toString().trim()是为了去除字符串前后的空格
				name = mNameET.getText().toString().trim();					//姓名
				idNum = mIDNumET.getText().toString().trim();				//身份证号
				address = mAddressET.getText().toString().trim();			//通讯地址
				telephone =mTelephoneET.getText().toString().trim(); 		//联系方式
				email = mEmailET.getText().toString().trim();				//电子信箱
				theme = mThemeET.getText().toString().trim();				//主题
				content = mContentET.getText().toString().trim();			//内容
				// The department sent is the selected spinner entry's text.
				shouliDep = mShouLiDepartmentSpi.getSelectedItem().toString().trim();//受理单位
				// The organization id is fixed at "4" whichever department is selected.
				orgId = "4";												//组织Id
				
				// Only name, title and content are checked; ID number, address, phone and email
				// are sent as entered, possibly as empty strings.
				if(StrLegalJudgeUtil.isEmpty(name)||StrLegalJudgeUtil.isEmpty(theme)||StrLegalJudgeUtil.isEmpty(content)) {
					Toast.makeText(RenMinJianYiActivity.this, "请完善以上红色标记选项", Toast.LENGTH_SHORT).show();
				}else{
                    summitAction();
				}
			}
		});
	}

	/**
	 * 提交数据
	 */
	private void summitAction() {
		asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// Keys are the field names the server expects; IsXf, source, way and SourceType are
		// constants sent with every submission. All values are strings, so the catch is not
		// expected to run.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("VisitorName",name);
			jsonObject.put("IdCard",idNum);
			jsonObject.put("Address",address);
			jsonObject.put("MobilePhone",telephone);
			jsonObject.put("Email",email);
			jsonObject.put("Title",theme);
			jsonObject.put("Content",content);
			jsonObject.put("AddOrg",shouliDep);
			jsonObject.put("AddOrgId",orgId);
			jsonObject.put("IsXf","20");
			jsonObject.put("source","省网上信访 ");
			jsonObject.put("way","人民建议征集");
			jsonObject.put("SourceType","市手机APP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole object travels as the single form parameter xfinfo rather than as separate
		// fields.
		params.put("xfinfo",jsonObject.toString());
		Log.e(TAG,"提交数据格式" + jsonObject.toString());
		// Five-second timeout; a slower server ends in onFailure.
		asyncHttpClient.setTimeout(5000);
		asyncHttpClient.post("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=InsertRmjyXfj", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {	
				super.onSuccess(content);
				Log.e(TAG,"人民建议提交成功:" + content);

				//从Json数据中获取分析得到的结果
				try {
					JSONObject jsonObject =new JSONObject(content);
					// Success requires ResultState to read as "true"; getString coerces a JSON
					// boolean true to that string. A missing key throws and falls to the failure
					// toast in the catch.
					String resultState = jsonObject.getString("ResultState");
					if("true".equals(resultState)) {
						Toast.makeText(RenMinJianYiActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
						// Finishing on success returns the user to the previous screen; on failure
						// the form stays filled for another try.
						RenMinJianYiActivity.this.finish();
					}else {
						Toast.makeText(RenMinJianYiActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RenMinJianYiActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.e(TAG,"人民建议提交失败:" + error);
				// Network failures keep the screen open with the entered data.
				Toast.makeText(RenMinJianYiActivity.this, "提交失败，请检查当前网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * ActionBar按钮的监听事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		//对ActionBar中返回按钮的监听
		case android.R.id.home:
			// The home button only closes this screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
