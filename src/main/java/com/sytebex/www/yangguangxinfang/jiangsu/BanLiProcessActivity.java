/*
 * Shows the handling steps of one petition as a two-line list. The activity reads a serialized
 * list of ProcessYes from the launching Intent extra "process" and turns each step into a map
 * keyed "time_unit" and "content". It binds those maps to the platform two-line item layout
 * through a SimpleAdapter. The up button finishes the activity.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sytebex.www.yangguangxinfang.jiangsu.bean.ProcessYes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办理流程界面：逐条显示办理时间、办理单位和办理情况
 */
public class BanLiProcessActivity extends ActionBarActivity {
	private ListView listView;
	private List<ProcessYes> listProcess;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ban_li_process);

		//对ActionBar做相关处理，使其具有返回到父activity按钮功能
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The caller must put a List of ProcessYes under "process". The loop below iterates it
		// directly, so the extra is required; an empty list just shows no rows.
		listProcess = (List<ProcessYes>) getIntent().getSerializableExtra("process");
		// 每一行：时间 + 单位，下面是办理情况
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (ProcessYes process : listProcess) {
			Map<String, String> map = new HashMap<String, String>();
			// Two spaces separate time and unit on the first line, so time "T" and unit "U" give
			// "T  U". A null field prints as the text "null".
			map.put("time_unit", process.getTime() + "  " + process.getUnit());
			map.put("content", process.getContent());
			data.add(map);
		}
		listView = (ListView) findViewById(R.id.ban_li_process_list);
		// The from and to arrays are matched by index: "time_unit" goes to text1 and "content" to
		// text2, so both arrays must keep the same order.
		listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "time_unit", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//对ActionBar中返回按钮的监听
		case android.R.id.home:
			// finish() returns to whatever screen is below on the back stack rather than starting
			// the parent activity again.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
