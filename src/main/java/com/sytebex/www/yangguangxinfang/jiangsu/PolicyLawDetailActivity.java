/*
 * Shows one policy item in a WebView: onCreate reads the "id" extra, shows the loading dialog and
 * calls asynGet, which fetches the detail JSON for that id and loads its Content field as HTML.
 * The dialog is dismissed on success, on a JSON error and on a network failure.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sytebex.www.yangguangxinfang.jiangsu.util.ShowLoadDialog;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:政策法规详情
 */

public class PolicyLawDetailActivity extends ActionBarActivity {
    private String id;
    private WebView mWebView;
    private AsyncHttpClient asyncHttpClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_law_detail);
        mWebView = (WebView) findViewById(R.id.web_view);
        asyncHttpClient = new AsyncHttpClient();
        //Action Bar设置
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras and getString are used without null checks, so the caller must pass a Bundle
        // with an "id" string, as PolicyLawActivity_Database does.
        id = bundle.getString("id");
        ShowLoadDialog.getInstance().showActivityAnimation(PolicyLawDetailActivity.this, "正在加载");
        asynGet();

    }

    public void asynGet() {
        // MessageFormat inserts the id string unchanged, e.g. id 57 gives lawid=57.
        String urlStr = MessageFormat.format("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=LawDetail&lawid={0}", id);
        asyncHttpClient.get(urlStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("", "-------onSuccess ---" + content);
                JSONObject object;
                try {
                    object = new JSONObject(content);
                    content = object.getString("Content");
                    // Every "width=" in the HTML becomes "value=", so width attributes from the
                    // server no longer set element widths in the WebView.
                    content = content.replace("width=", "value=");
                    // With a null base URL, relative links in the content cannot be resolved
                    // against a server path.
                    mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowLoadDialog.showFailToast(PolicyLawDetailActivity.this, "数据加载失败");
                }
                ShowLoadDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ShowLoadDialog.getInstance().dismiss();
                ShowLoadDialog.showFailToast(PolicyLawDetailActivity.this, "数据加载失败");
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //返回
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
