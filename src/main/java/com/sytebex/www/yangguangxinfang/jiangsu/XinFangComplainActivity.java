/*
 * Runs a complaint form: it loads place and category trees and an SMS switch from the server, lets
 * the user fill and check the form, and posts it with chosen images. onCreate starts three
 * requests at once and shows a loading dialog. Each request callback, success or failure, bumps a
 * shared counter, and the callback that completes it either reveals the form or reports failure.
 * Tree popups and spinners fill the fields that the submit handler reads. After a successful post,
 * the returned number is shown on a new screen and stored locally with a timestamp.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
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
import com.sytebex.www.yangguangxinfang.jiangsu.adapter.GridViewAdapter;
import com.sytebex.www.yangguangxinfang.jiangsu.adapter.SimpleTreeAdapter;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.NeiRongFenLeiBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.RecordBean;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.WenTiShuDiBean;
import com.sytebex.www.yangguangxinfang.jiangsu.util.CountDownButtonHelper;
import com.sytebex.www.yangguangxinfang.jiangsu.util.DataBaseUtil;
import com.sytebex.www.yangguangxinfang.jiangsu.util.PictureUtil;
import com.sytebex.www.yangguangxinfang.jiangsu.util.ShowLoadDialog;
import com.sytebex.www.yangguangxinfang.jiangsu.util.StrLegalJudgeUtil;
import com.sytebex.www.yangguangxinfang.jiangsu.view.MyGridView;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.io.FileNotFoundException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//信访投诉
public class XinFangComplainActivity extends ActionBarActivity {

    /**
     * Tag for the log lines written by the three loading callbacks.
     */
    private String TAG = "XinFangComplainActivity";

    private EditText name_EditText;
    private EditText ID_EditText;
    private TextView address_TextView;
    private EditText detail_contact_EditText;
    private EditText huji_EditText;
    private EditText telephone_EditText;
    private EditText e_mail_EditText;
    private EditText title_EditText;
    private TextView category_TextView;
    private EditText context_EditText;
    private MyGridView mGridView;
    private LinearLayout msgLineLayout;
    private Button getCodeBtn;
    private EditText codeEditText;
    private Button summit_Button;
    private GridViewAdapter mGridViewAdapter;

    /**
     * Set in the submit success callback from the first element of the response array; the later
     * result branches read xfid from this same object.
     */
    private JSONArray jsonArray = null;
    private JSONObject jsonObject = null;

    /**
     * Filled by Gson when the place request succeeds and handed to the place tree popup; it stays
     * empty until then.
     */
    private List<WenTiShuDiBean> mWtsdList = new ArrayList<>();
    /**
     * Filled by Gson when the category request succeeds, after filtering, and handed to the
     * category tree popup.
     */
    private List<NeiRongFenLeiBean> mNrflList = new ArrayList<>();

    /**
     * Paths of the chosen images. The same list object is handed to the grid adapter, so it is
     * changed in place and then the adapter is notified.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Form container, kept hidden until all three loads finish without a failure.
     */
    private LinearLayout line;

    private Spinner department_Spinner;
    private Spinner purpose_Spinner;
    private Spinner public_Spinner;

    /**
     * Department label taken from the spinner and sent as addorg.
     */
    private String department_str;
    /**
     * Category text, copied from the category view at submit time.
     */
    private String category_str;
    /**
     * Purpose label from the spinner, sent as aim; it also picks xfmdid.
     */
    private String purpose_str;
    /**
     * Either "1" or "0", set by the public spinner and sent as isopen.
     */
    private String public_str;

    //原始地址、所属地区地址、action=Xfdz对应的id
    private String formerAddress, xfmdid, addorgid,ext3;

    /**
     * Spinner position of the purpose; submit refuses 0.
     */
    private int purpose_id;
    /**
     * Spinner position of the public choice; submit refuses 0.
     */
    private int public_id;

    /**
     * Number of load requests that have finished, whether they succeeded or failed. The callback
     * that makes it equal to isLoaded decides what the user sees.
     */
    private int isLoading = 0;
    private int isLoaded = 3;//获取问题属地、内容分类、短信
    private boolean loadFailed;//问题属地或内容分类获取失败
    /**
     * Code the user must type back. It is empty until a code is generated, or it is set to "11"
     * when SMS checking is off.
     */
    private String code = "";
    private String canMsg;//是否可以短信验证
    private String source;//信访来源

    /**
     * Replaced by each request method, so it only refers to the client of the latest request.
     */
    private AsyncHttpClient asyncHttpClient;
    /**
     * Request code that matches the image picker result in onActivityResult.
     */
    private static final int NEW_ADD_MAODUN_REQUEST_IMAGE = 1;

    /**
     * Created in onCreate and released in onDestroy; used to save each accepted submission.
     */
    private DataBaseUtil dataBaseUtil;
    /**
     * Timestamp of the last stored record, formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String recordTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xinfang_complain_fragment);

        //ActionBar设置,点击返回按钮返回之前的ACTIVITY
        ActionBar actionBar = getSupportActionBar();
        //设置返回图标
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //数据库操作用于记录信访数据，方便查询
        dataBaseUtil = new DataBaseUtil();
        // The RecordBean table is set up here, before any submission can insert into it.
        dataBaseUtil.createDabaBase(this, RecordBean.class);

        line = (LinearLayout) findViewById(R.id.linelayout);
        // Hidden so the user cannot fill a form whose place and category lists have not arrived
        // yet.
        line.setVisibility(View.GONE);

        // Must exist before initEvents, which hands this list to the grid adapter.
        mSelectPath = new ArrayList<>();

        // Views are looked up first because initEvents attaches listeners to them.
        initViews();
        initEvents();
        // The three requests run at the same time and may finish in any order; the isLoading
        // counter makes the outcome independent of that order.
        getProblemBelong();//获取问题属地信息，action=Xfdz
        getCategory();
        getCanMsg();
        // Closed by whichever load callback brings the counter to three.
        ShowLoadDialog.getInstance().showActivityAnimation(XinFangComplainActivity.this, "正在加载数据");

    }

    /**
     * Binds every form field to its view in the content layout.
     */
    public void initViews() {
        name_EditText = (EditText) findViewById(R.id.xinfang_complain_name);
        ID_EditText = (EditText) findViewById(R.id.xinfang_complain_ID_num);
        address_TextView = (TextView) findViewById(R.id.xinfang_complain_address);

        detail_contact_EditText = (EditText) findViewById(R.id.xinfang_complain_detail_address);
        huji_EditText = (EditText) findViewById(R.id.xinfang_complain_huji);
        telephone_EditText = (EditText) findViewById(R.id.xinfang_complain_telephone);
        e_mail_EditText = (EditText) findViewById(R.id.xinfang_complain_e_mail);
        title_EditText = (EditText) findViewById(R.id.xinfang_complain_title);
        department_Spinner = (Spinner) findViewById(R.id.xinfang_complain_department);
        category_TextView = (TextView) findViewById(R.id.xinfang_complain_category);
        purpose_Spinner = (Spinner) findViewById(R.id.xinfang_complain_purpose);
        context_EditText = (EditText) findViewById(R.id.xinfang_complain_input_context);
        public_Spinner = (Spinner) findViewById(R.id.xinfang_complain_public);
        mGridView = (MyGridView) findViewById(R.id.xinfang_complain_gridview);
        msgLineLayout = (LinearLayout) findViewById(R.id.msg_line);
        getCodeBtn = (Button) findViewById(R.id.xinfang_complain_getCode);
        codeEditText = (EditText) findViewById(R.id.xinfang_complain_yanzhengma);
        summit_Button = (Button) findViewById(R.id.xinfang_complain_summit);
    }

    /**
     * One ButtonOnClickListener type serves four views and one spinner listener type serves three
     * spinners; each switches on the view id.
     */
    public void initEvents() {
        address_TextView.setOnClickListener(new ButtonOnClickListener());
        department_Spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
        category_TextView.setOnClickListener(new ButtonOnClickListener());
        purpose_Spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
        public_Spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
        mGridViewAdapter = new GridViewAdapter(this, mSelectPath);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new GridItemOnClickListener());
        getCodeBtn.setOnClickListener(new ButtonOnClickListener());
        summit_Button.setOnClickListener(new ButtonOnClickListener());

    }

    /*
    * 网络加载完成之后对应显示页面
    * */
    public void showViews() {
        // When the server reports "false", the SMS row is hidden and both the input and the
        // expected code become "11". That lets the non-empty check and the equality check at
        // submit pass without an SMS. Any other value, including null, keeps the row visible.
        if("false".equals(canMsg)){
            msgLineLayout.setVisibility(View.GONE);
            codeEditText.setText("11");
            code="11";
        }

    }

    //设置按钮监听
    class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The action is chosen by the clicked view's id; ids without a case do nothing.
            switch (v.getId()) {
                case R.id.xinfang_complain_address://点击建立信访所属地的PopupWindow
                    initProbleBelPopWin();

                    break;
                case R.id.xinfang_complain_category://选择内容分类的PopupWindow
                    initCategoryPopWin();

                    break;
                // The button starts a countdown on itself and sends a fresh code, but only for a
                // phone number that passes the mobile check.
                case R.id.xinfang_complain_getCode://获取短信验证码
                    //验证电话号码是否合法
                    if (StrLegalJudgeUtil.isMobiPhoneNum(telephone_EditText.getText().toString())) {
                        CountDownButtonHelper helper = new CountDownButtonHelper(getCodeBtn, "重新获取", "", 120, 1);
                        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                            @Override
                            public void finish() {
                                Toast.makeText(XinFangComplainActivity.this, "倒计时结束", Toast.LENGTH_SHORT).show();
                            }
                        });
                        helper.start();
                        //随机生成六位数验证码并发送
                        code = 100000 + new SecureRandom().nextInt(900000) + "";
                        postCode(telephone_EditText.getText().toString().trim(), code);
                    } else {
                        Toast.makeText(XinFangComplainActivity.this, "请检查电话号码是否填写正确", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.xinfang_complain_summit://点击提交信访内容
                    // All required text fields must be non-empty, both tree fields must differ
                    // from the "--请选择--" placeholder, and both spinner positions must be nonzero.
                    // If any check fails, one general toast is shown.
                    if (!StrLegalJudgeUtil.isEmpty(name_EditText.getText().toString())
                            && !StrLegalJudgeUtil.isEmpty(ID_EditText.getText().toString())
                            && !StrLegalJudgeUtil.isEmpty(detail_contact_EditText.getText().toString())
                            && !StrLegalJudgeUtil.isEmpty(telephone_EditText.getText().toString())
                            && !StrLegalJudgeUtil.isEmpty(title_EditText.getText().toString())
                            && !StrLegalJudgeUtil.isEmpty(context_EditText.getText().toString())
                            && !StrLegalJudgeUtil.isEmpty(codeEditText.getText().toString())
                            && !address_TextView.getText().toString().equals("--请选择--")
                            && !category_TextView.getText().toString().equals("--请选择--")
                            && 0 != purpose_id
                            && 0 != public_id) {///判断必填选项是否填写
                        // The checks run in order and only the first failure is reported, so the
                        // user fixes one problem at a time.
                        if (!StrLegalJudgeUtil.isChinese(name_EditText.getText().toString())) {//姓名是否合法
                            Toast.makeText(XinFangComplainActivity.this, "请填写正确的中文姓名", Toast.LENGTH_SHORT).show();
                        } else if (!StrLegalJudgeUtil.IDCardValidate(ID_EditText.getText().toString())) {//身份证号是否合法
                            Toast.makeText(XinFangComplainActivity.this, "请检查身份证号是否填写正确", Toast.LENGTH_SHORT).show();
                        } else if (!StrLegalJudgeUtil.isMobiPhoneNum(telephone_EditText.getText().toString())) {//电话号码是否合法
                            Toast.makeText(XinFangComplainActivity.this, "请检查电话号码是否填写正确", Toast.LENGTH_SHORT).show();
                        } else if (!codeEditText.getText().toString().trim().equals(code)) {
                            Toast.makeText(XinFangComplainActivity.this, "请检查验证码输入是否正确", Toast.LENGTH_SHORT).show();
                        } else {//全部合法提交
                            String name = name_EditText.getText().toString();
                            String ID_num = ID_EditText.getText().toString();
                            String detail_address = detail_contact_EditText.getText().toString();
                            String huji = huji_EditText.getText().toString();
                            String telephone = telephone_EditText.getText().toString();
                            String e_mail = e_mail_EditText.getText().toString();
                            String title = title_EditText.getText().toString();
                            String content = context_EditText.getText().toString();
                            // Read at submit time, so it reflects the last leaf chosen in the
                            // category popup.
                            category_str = category_TextView.getText().toString();
                            /*提交到相应的服务器*/
                            asynPost(name, ID_num, detail_address, huji, telephone, e_mail, title, category_str, purpose_str, content, public_str, department_str,xfmdid);
                            // Shown after the request is queued; both submit callbacks dismiss it.
                            ShowLoadDialog.getInstance().showActivityAnimation(XinFangComplainActivity.this, "正在提交");
                        }
                    } else {
                        Toast.makeText(XinFangComplainActivity.this, "请完善以上的必填选项", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    //发验证码
    public void postCode(String phoneNum, String code) {
        asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone",phoneNum);
        params.put("content","您好，您的信访验证码为：" + code);
        asyncHttpClient.post("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=InsertToService",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("","短信验证成功："+content);
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    String ResultState=jsonObject.getString("ResultState");
                    if("true".equals(ResultState)){
                        Toast.makeText(XinFangComplainActivity.this,"短信验证码稍后将以短信形式发送至您手机，请注意查收",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e("","短信验证失败："+error);
            }
        });
    }

    //信访提交
    public void asynPost(String name, String ID_num, String detail_address, String huji, String telephone, String e_mail, String title, String category, String purpose, String content, String public_str, String department,String xfmdid) {
        asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action","PostXf");
        params.put("visitorname", name);
        params.put("idcard", ID_num);
        params.put("address", detail_address);
        params.put("registerplace", huji);
        params.put("mobilephone", telephone);
        params.put("email", e_mail);
        params.put("title", title);
        params.put("questiontype", category);//问题类型
        params.put("aim", purpose);
        params.put("content", content);
        params.put("isopen", public_str);
        params.put("addorg", department);//信访接收部门
        params.put("xfmdid",xfmdid);//信访目的ID
        params.put("addorgid",addorgid);
        // From here to the last put, the values are the same for every submission; they do not
        // depend on user input.
        params.put("limitdays","90");
        params.put("source","省手机APP");
        params.put("way","网上投诉");
        params.put("xfxsid","300");
        params.put("formeraddress",formerAddress);
        params.put("txdzdm",ext3);
        params.put("zjlx","居民身份证");
        params.put("zjlxid","1");

        // Each image is keyed by its list index, for example "file_0" and "file_1". The file name
        // is the text after the last "/", so "/sdcard/DCIM/a.jpg" gives "a.jpg". An image that
        // throws FileNotFoundException is skipped and the rest are still added.
        for (int i = 0; i < mSelectPath.size(); i++) {
            String[] temp = mSelectPath.get(i).split("/");
            String fileName = temp[temp.length - 1];
            try {
                params.put("file_" + i, PictureUtil.bitmapToFile(mSelectPath.get(i), fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        asyncHttpClient.post("http://203.0.113.10/MassPortVersions/PostXf.ashx",params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The dialog is dismissed before parsing, so it closes whatever the reply
                // contains.
                ShowLoadDialog.getInstance().dismiss();
                Log.e("", "--------onSuccess" + content);
                // If parsing fails, result stays null and the reply falls through to the final
                // failure toast.
                String result=null;
                String xfid=null;//信访提交时获得的唯一的信访号
                try {
                    // The reply is expected to be a JSON array whose first object carries
                    // "result", plus "xfid" on acceptance.
                    jsonArray=new JSONArray(content);
                    jsonObject=(JSONObject)jsonArray.get(0);
                    result=jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //提交成功
                if("success".equals(result)){
                    try {
                        // If "xfid" is missing, the exception is logged and xfid stays null; the
                        // success screen and the record still follow.
                        xfid=jsonObject.getString("xfid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent=new Intent(XinFangComplainActivity.this,SummitSuccessActivity.class);
                    intent.putExtra("xfid","      您的信访号为: "+xfid+", 请牢记。\n      信访号或者您的身份证号是您查询的唯一条件。");
                    startActivity(intent);
                    finish();
                    //保存至数据库，方便查询信访进度
                    SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    recordTime=sDateFormat.format(new Date());
                    RecordBean recordBean=new RecordBean();
                    recordBean.setXinFangID(xfid);
                    recordBean.setXinFangRecordTime(recordTime);
                    // The RecordBean holds the submission number and the time it was saved.
                    dataBaseUtil.insertData(recordBean,"xinFangID");

                    //提交至服务器失败
                }else if("error".equals(result)){
                    Toast.makeText(XinFangComplainActivity.this,"提交至服务器失败",Toast.LENGTH_SHORT).show();
                }else if("msmError".equals(result)){
                    try {
                        xfid=jsonObject.getString("xfid");
                        Intent intent=new Intent(XinFangComplainActivity.this,SummitSuccessActivity.class);
                        intent.putExtra("xfid","      您的信访号为: "+xfid+", 请牢记。\n      信访号或者您的身份证号是您查询的唯一条件。");
                        startActivity(intent);
                        finish();
                        //保存至数据库，方便查询信访进度
                        SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        recordTime=sDateFormat.format(new Date());
                        RecordBean recordBean=new RecordBean();
                        recordBean.setXinFangID(xfid);
                        recordBean.setXinFangRecordTime(recordTime);
                        dataBaseUtil.insertData(recordBean,"xinFangID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(XinFangComplainActivity.this,"提交至服务器失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e("", "--------onFailure");
                ShowLoadDialog.getInstance().dismiss();
                Toast.makeText(XinFangComplainActivity.this,"网络繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }


    //gridView的点击事件的监听
    class GridItemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position==0){
                Intent intent = new Intent(XinFangComplainActivity.this, MultiImageSelectorActivity.class);
                // The current selection is passed as the default list, so the picker returns the
                // whole selection; onActivityResult relies on this when it clears the list.
                intent.putExtra("show_camera", "true");
                intent.putExtra("select_count_mode", 1);
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list", mSelectPath);
                }
                startActivityForResult(intent, NEW_ADD_MAODUN_REQUEST_IMAGE);
            }else{
                DeleteDialog(position-1);
            }
        }
    }
    //Spinner的选择事件的监听
    class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.xinfang_complain_department://信访接收部门
                    // Any department item sets addorgid and ext3 to the same fixed values.
                    department_str = department_Spinner.getSelectedItem().toString();
                    addorgid="4";
                    ext3="320000";
                    break;
                case R.id.xinfang_complain_purpose://信访目的
                    purpose_str = purpose_Spinner.getSelectedItem().toString();
                    // Maps the purpose label to its code; for example, "申诉" gives "02". A label
                    // not listed leaves xfmdid at its previous value, which is null at first.
                    if(purpose_str.equals("意见建议")){
                        xfmdid="01";
                    }else if(purpose_str.equals("求决")){
                        xfmdid="03";
                    }else if(purpose_str.equals("申诉")){
                        xfmdid="02";
                    }else if(purpose_str.equals("其他")){
                        xfmdid="99";
                    }else if(purpose_str.equals("揭发控告")){
                        xfmdid="04";
                    }
                    // Kept as a position so the submit check can refuse position 0.
                    purpose_id = position;
                    break;
                case R.id.xinfang_complain_public://是否公开
                    // Position 1 sends "1" and position 2 sends "0". Position 0 leaves public_str
                    // as it was, and its public_id of 0 blocks submit.
                    public_id = position;
                    if (1 == public_id) {
                        public_str = "1";
                    } else if (2 == public_id) {
                        public_str = "0";
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; other items go to the default handling.
        boolean bRet = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }

    //获取选择的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted picker results replace the selection; a cancelled picker leaves it
        // unchanged.
        if (requestCode == NEW_ADD_MAODUN_REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Get the result list of select image paths (the whole selection, the earlier ones included)
            mSelectPath.clear();
            for (int i = 0; i < data.getStringArrayListExtra("select_result").size(); i++) {
                mSelectPath.add(data.getStringArrayListExtra("select_result").get(i));
            }
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    //删除图片Dialog
    protected void DeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除图片？");
        builder.setTitle("提示");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mSelectPath.remove(position);
                mGridViewAdapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database pool is released when the screen is destroyed.
        dataBaseUtil.releasePool();
    }

    //获取问题属地的信息
    private void getProblemBelong() {
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=Xfdz",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.e(TAG, "获取问题属地成功：" + content);
                        isLoading++;
                        Gson gson = new Gson();
                        mWtsdList = gson.fromJson(content, new TypeToken<List<WenTiShuDiBean>>() {
                        }.getType());

                        // Both load callbacks reach this block. If an earlier load failed,
                        // loadFailed is already set, and the last callback to finish shows the
                        // failure toast instead of the form.
                        if (isLoading == isLoaded && loadFailed) {
                            ShowLoadDialog.getInstance().dismiss();
                            Toast.makeText(XinFangComplainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else if (isLoading == isLoaded) {
                            line.setVisibility(View.VISIBLE);
                            showViews();
                            ShowLoadDialog.getInstance().dismiss();
                        }
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.e(TAG, "获取问题属地失败：" + error.toString());
                        isLoading++;
                        // Marked so a later successful callback reports failure rather than
                        // revealing the form.
                        loadFailed = true;
                        if (isLoading == isLoaded) {
                            ShowLoadDialog.getInstance().dismiss();
                            Toast.makeText(XinFangComplainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //获取内容分类的信息
    private void getCategory() {
        // Loads the category list, drops some entries, and then runs the same completion check as
        // the place load.
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=Nrfl",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.e(TAG, "获取内容分类成功：" + content);
                        isLoading++;
                        Gson gson = new Gson();
                        mNrflList = gson.fromJson(content, new TypeToken<List<NeiRongFenLeiBean>>() {
                        }.getType());
                        // The loop walks backwards so a removal cannot shift indexes not yet
                        // visited; removing index 3 leaves 0 to 2 in place.
                        for (int i = mNrflList.size() - 1; i >= 0; i--) {
                            NeiRongFenLeiBean beans = mNrflList.get(i);
                            // Entries whose getAreaParent is above 17 are dropped before the tree
                            // is built.
                            if (beans.getAreaParent() > 17) {
                                mNrflList.remove(i);
                            }
                        }

                        if (isLoading == isLoaded && loadFailed) {
                            ShowLoadDialog.getInstance().dismiss();
                            Toast.makeText(XinFangComplainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else if (isLoading == isLoaded) {
                            line.setVisibility(View.VISIBLE);
                            showViews();
                            ShowLoadDialog.getInstance().dismiss();
                        }
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.e(TAG, "获取内容分类失败：" + error.toString());
                        isLoading++;
                        loadFailed = true;
                        if (isLoading == isLoaded) {
                            ShowLoadDialog.getInstance().dismiss();
                            Toast.makeText(XinFangComplainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //获取是否可以短信验证的信息
    private void getCanMsg() {
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=NoteSwitch",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.e(TAG, "获取短信功能成功：" + content);
                        try {
                            JSONObject jsonObject=new JSONObject(content);
                            // If parsing fails, canMsg keeps its previous value, but the request
                            // still counts as finished.
                            canMsg=jsonObject.getString("ResultState");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isLoading++;
                        if (isLoading == isLoaded && loadFailed) {
                            ShowLoadDialog.getInstance().dismiss();
                            Toast.makeText(XinFangComplainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else if (isLoading == isLoaded) {
                            line.setVisibility(View.VISIBLE);
                            showViews();
                            ShowLoadDialog.getInstance().dismiss();
                        }
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.e(TAG, "获取短信功能失败：" + error.toString());
                        isLoading++;
                        if (isLoading == isLoaded) {
                            ShowLoadDialog.getInstance().dismiss();
                            Toast.makeText(XinFangComplainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //建立PopupWindow显示树形菜单供选择
    @SuppressLint("NewApi")
    private void initProbleBelPopWin() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.pop_window_select, null);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        final PopupWindow WenTiShuDiPopUpWin = new PopupWindow(view, width * 3 / 4, height * 3 / 4, true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup closes it.
        WenTiShuDiPopUpWin.setBackgroundDrawable(new BitmapDrawable());
        WenTiShuDiPopUpWin.setOutsideTouchable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // This alpha belongs to the activity window; the dismiss listener sets it back to 1 so the
        // screen is not left dimmed.
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        WenTiShuDiPopUpWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;

                getWindow().setAttributes(params);
            }
        });

        final View parent = inflater.inflate(R.layout.leader_xin_xiang, null);
        WenTiShuDiPopUpWin.showAtLocation(parent, Gravity.CENTER, 0, 0);
        ListView mTree = (ListView) view.findViewById(R.id.upPopWindow_treeList);
        TreeListViewAdapter mAdapter;

        try {
            // The tree adapter constructor can throw IllegalAccessException. The popup is already
            // showing at that point, so on that exception it stays open without a list.
            mAdapter = new SimpleTreeAdapter<WenTiShuDiBean>(mTree, this, mWtsdList,2);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Only leaf nodes are accepted. Ancestor names are prepended with no
                    // separator, so leaf "C" under "B" under "A" becomes "ABC".
                    if (node.isLeaf()) {
                        String data = node.getName();
                        Node temp = node;
                        while (temp.getParent() != null) {
                            data = temp.getParent().getName().toString() + data;
                            temp = temp.getParent();
                        }
                        address_TextView.setText(data);
                        // Kept so the full place path is sent as formeraddress.
                        formerAddress=data;
                        WenTiShuDiPopUpWin.dismiss();
                    }
                }
            });
            mTree.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    //建立PopupWindow显示树形菜单供选择
    @SuppressLint("NewApi")
    private void initCategoryPopWin() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.pop_window_select, null);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        final PopupWindow NeiRongFenLeiPopUpWin = new PopupWindow(view, width * 3 / 4, height * 3 / 4, true);
        NeiRongFenLeiPopUpWin.setBackgroundDrawable(new BitmapDrawable());
        NeiRongFenLeiPopUpWin.setOutsideTouchable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        NeiRongFenLeiPopUpWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;

                getWindow().setAttributes(params);
            }
        });

        final View parent = inflater.inflate(R.layout.leader_xin_xiang, null);
        NeiRongFenLeiPopUpWin.showAtLocation(parent, Gravity.CENTER, 0, 0);
        ListView mTree = (ListView) view.findViewById(R.id.upPopWindow_treeList);
        TreeListViewAdapter mAdapter;
        try {
            mAdapter = new SimpleTreeAdapter<NeiRongFenLeiBean>(mTree, this, mNrflList,0);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (node.isLeaf()) {
                        String data = node.getName();
                        Node temp = node;
                        while (temp.getParent() != null) {
                            // Ancestor names are joined with "-", so leaf "C" under "B" under "A"
                            // becomes "A-B-C". The submit step sends this text as questiontype.
                            data = temp.getParent().getName().toString() + "-" + data;
                            temp = temp.getParent();
                        }
                        category_TextView.setText(data);
                        NeiRongFenLeiPopUpWin.dismiss();
                    }
                }
            });
            mTree.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }


}
