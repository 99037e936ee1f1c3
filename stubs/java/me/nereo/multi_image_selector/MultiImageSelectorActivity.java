/*
 * Stand-in for the image picker library me.nereo.multi_image_selector, which no registry serves:
 * a plain list of the image files found on the phone's external storage; a tap on one returns
 * RESULT_OK with the whole selection in the ArrayList<String> extra "select_result": the paths
 * handed in as "default_list", then the tapped one's absolute path.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
	// 查找图片的最大目录深度
	private static final int MAX_DEPTH = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> paths = new ArrayList<String>();
		findImages(Environment.getExternalStorageDirectory(), 0, paths);
		Collections.sort(paths);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> result = new ArrayList<String>();
				ArrayList<String> selected = getIntent().getStringArrayListExtra("default_list");
				if (selected != null) {
					result.addAll(selected);
				}
				if (!result.contains(paths.get(position))) {
					result.add(paths.get(position));
				}
				Intent data = new Intent();
				data.putStringArrayListExtra("select_result", result);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(listView);
	}

	private void findImages(File dir, int depth, List<String> paths) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (depth < MAX_DEPTH) {
					findImages(file, depth + 1, paths);
				}
			} else {
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".gif") || name.endsWith(".bmp")) {
					paths.add(file.getAbsolutePath());
				}
			}
		}
	}
}
