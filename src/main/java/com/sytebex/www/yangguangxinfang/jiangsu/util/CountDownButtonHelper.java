/*
 * Disables a button and counts down on its label. start() sets the first label and starts the
 * timer, and each tick rewrites the remaining seconds. onFinish restores the default text, enables
 * the button and calls the optional listener. The listener is read only when the timer finishes,
 * so it may be set after start().
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：倒计时期间按钮不可用并显示剩余秒数，结束后恢复
 */
public class CountDownButtonHelper {
	private Button button;
	private String tmpString;
	private int max;
	private CountDownTimer countDownTimer;
	private OnFinishListener listener;

	public interface OnFinishListener {
		void finish();
	}

	// max、interval单位为秒
	public CountDownButtonHelper(final Button button, final String defaultString, final String tmpString, int max, int interval) {
		this.button = button;
		this.tmpString = tmpString;
		this.max = max;
		// interval减去10毫秒，避免最后一秒的onTick被跳过
		countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 500 before dividing rounds to the nearest second, so 4,990 ms left shows
				// 5, not 4.
				button.setText(tmpString + (millisUntilFinished + 500) / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultString);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		button.setEnabled(false);
		button.setText(tmpString + max + "秒");
		countDownTimer.start();
	}
}
