/*
 * Keeps one shared loading dialog in a lazily created singleton. showActivityAnimation replaces
 * any current dialog with a new one showing a message, sized to half the screen width and a
 * quarter of its height, and dismiss closes and clears it. The two static helpers show short
 * toasts.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sytebex.www.yangguangxinfang.jiangsu.R;

public class ShowLoadDialog {
	private Dialog dlgProgress;
	private static ShowLoadDialog instance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ShowLoadDialog getInstance() {
		if (instance == null) {
			instance = new ShowLoadDialog();
		}
		return instance;
	}

	public void dismiss() {
		try {
			if (dlgProgress != null) {
				dlgProgress.dismiss();
			}
		} catch (Exception e) {
		}
		// Cleared even if dismiss threw, so the next show starts fresh.
		dlgProgress = null;
	}

	public void showActivityAnimation(Context context, String msg) {
		// The context must be an Activity; this cast sits outside the try.
		if (((Activity) context).isFinishing()) {
			return;
		}
		try {
			if (dlgProgress != null) {
				try {
					dlgProgress.dismiss();
					dlgProgress.cancel();
				} catch (Exception e) {
				}
				dlgProgress = null;
			}
			dlgProgress = new AlertDialog.Builder(context).create();
			View view = LayoutInflater.from(context).inflate(R.layout.view_progress_dialog_anim, null);
			TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
			tvInfo.setText(msg);
			dlgProgress.setCanceledOnTouchOutside(false);
			dlgProgress.show();
			// The content is set after show(), and the window is sized afterwards: a 1080×1920
			// screen gives a 540×480 dialog.
			dlgProgress.setContentView(view);
			WindowManager.LayoutParams params = dlgProgress.getWindow().getAttributes();
			params.width = context.getResources().getDisplayMetrics().widthPixels / 2;
			params.height = context.getResources().getDisplayMetrics().heightPixels / 4;
			dlgProgress.getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}

	public static void showFailToast(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showNoDataToast(Context mContext) {
		Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();
	}
}
