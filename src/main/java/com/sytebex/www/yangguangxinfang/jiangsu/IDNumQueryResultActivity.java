/*
 * Shows the letters found by a name and ID-number query as a two-line list. The activity reads a
 * serialized list of ReData from the Intent extra "redata" and maps each letter to its prefixed
 * petition number and its title. The rows are bound to the platform two-line layout with a
 * SimpleAdapter, and the up button finishes the activity.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sytebex.www.yangguangxinfang.jiangsu.bean.ReData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按姓名和身份证号查询的结果：该信访人的信件列表
 */
public class IDNumQueryResultActivity extends ActionBarActivity {
	private ListView listView;
	private List<ReData> listReData;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_num_query_result);

		//对ActionBar做相关处理，使其具有返回到父activity按钮功能
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The caller must supply this extra, because the loop iterates it without a check; an
		// empty list gives an empty screen.
		listReData = (List<ReData>) getIntent().getSerializableExtra("redata");
		// 每一行：信访号 和 标题
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (ReData reData : listReData) {
			Map<String, String> map = new HashMap<String, String>();
			// Only the display text carries the prefix; the id itself is left unchanged in the
			// ReData.
			map.put("id", "信访号：" + reData.getId());
			// An empty title is replaced by a placeholder. The title is dereferenced here, so
			// every ReData is expected to carry at least an empty string.
			if (reData.getTitle().length() == 0) {
				map.put("title", "信访人未填写标题");
			} else {
				map.put("title", reData.getTitle());
			}
			data.add(map);
		}
		listView = (ListView) findViewById(R.id.id_num_query_result_list);
		// Keys and view ids are paired by index: "id" goes to text1 and "title" to text2.
		listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "id", "title" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//对ActionBar中返回按钮的监听
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
