/*
 * Paged list of policy items loaded from a JSON endpoint into a pull-to-refresh list. mList backs
 * the adapter; asynGet requests page pageNum and appends the parsed items, pull-down clears mList
 * and reloads from page 1, and pull-up advances pageNum by one. A failed page load rolls pageNum
 * back so the next pull-up asks for the same page again. Tapping an item passes its id to
 * PolicyLawDetailActivity.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytebex.www.yangguangxinfang.jiangsu.adapter.PolicyLawActivityListViewAdapter;
import com.sytebex.www.yangguangxinfang.jiangsu.bean.PolicyLawBean;
import com.sytebex.www.yangguangxinfang.jiangsu.util.ShowLoadDialog;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:政策法规列表
 */
public class PolicyLawActivity_Database extends ActionBarActivity {

    private static final String TAG = PolicyLawActivity_Database.class.getSimpleName();
    private PullToRefreshListView mPullRefreshListView;
    /**
     * The adapter holds this same list, so each change here is followed by notifyDataSetChanged.
     */
    private List<PolicyLawBean> mList;
    private PolicyLawActivityListViewAdapter adapter;
    /**
     * Number of the last requested page, starting at 1; changed before each request by the refresh
     * callbacks and decremented on failure.
     */
    private int pageNum = 1;
    private AsyncHttpClient asyncHttpClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_law_database);
        //Action Bar设置
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.policy_law_database_listview);
        mList = new ArrayList<>();
        adapter = new PolicyLawActivityListViewAdapter(PolicyLawActivity_Database.this, mList);

        asyncHttpClient = new AsyncHttpClient();
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PolicyLawActivity_Database.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新");
                // Clearing and notifying before the request keeps list and adapter in step, and
                // resetting pageNum makes asynGet fetch page 1.
                mList.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                mPullRefreshListView.getRefreshableView().setSelection(0);
                asynGet();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel("下拉加载更多");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("加载完成");
                // Incremented before the request; e.g. after page 2 is shown this requests page 3,
                // and onFailure sets it back to 2.
                pageNum++;
                asynGet();
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PolicyLawActivity_Database.this, PolicyLawDetailActivity.class);
                Bundle bundle = new Bundle();
                // position is one past the index in mList here, so the first row (position 1) maps
                // to mList.get(0).
                String lawid = mList.get(position - 1).getId();
                bundle.putString("id", lawid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mPullRefreshListView.setAdapter(adapter);
        // The loading dialog is shown only for the first load; onSuccess and onFailure dismiss it
        // on every response.
        ShowLoadDialog.getInstance().showActivityAnimation(PolicyLawActivity_Database.this, "正在加载");
        asynGet();
    }
    public void asynGet(){
        // MessageFormat inserts pageNum as a formatted number, e.g. 2 gives pagenum=2; values of
        // 1000 or more would get a grouping separator such as 1,000.
        String urlStr = MessageFormat.format("http://203.0.113.10/MassPortVersions/PortHandler.ashx?action=PolicyLaw&pagenum={0}", pageNum);
        asyncHttpClient.get(urlStr, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("", "-------onSuccess ---"+PolicyLawActivity_Database.class.getSimpleName() + content);
                Gson gson = new Gson();
                List<PolicyLawBean> itemslist;
                try {
                    // Parses a JSON array into PolicyLawBean objects; malformed JSON is passed to
                    // onFailure so the page rollback and error toast apply.
                    itemslist = gson.fromJson(content,
                            new TypeToken<List<PolicyLawBean>>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    onFailure(e);
                    return;
                }
                // A null or empty result adds nothing and shows the no-data toast; pageNum is not
                // rolled back in this case.
                if (itemslist == null || itemslist.size() == 0) {
                    Toast.makeText(PolicyLawActivity_Database.this, "暂时没有数据", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < itemslist.size(); i++) {
                        mList.add(itemslist.get(i));
                    }
                }
                ShowLoadDialog.getInstance().dismiss();
                adapter.notifyDataSetChanged();
                // onRefreshComplete resets the pull header or footer after each response, whether
                // or not items were added.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Only pages above 1 are rolled back, so a failed first page keeps pageNum at 1.
                if (pageNum > 1) {
                    pageNum--;//上拉加载失败，下次重新加载这一页
                }
                ShowLoadDialog.getInstance().dismiss();
                ShowLoadDialog.showFailToast(PolicyLawActivity_Database.this, "数据加载失败");
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow set in onCreate arrives as android.R.id.home and simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
