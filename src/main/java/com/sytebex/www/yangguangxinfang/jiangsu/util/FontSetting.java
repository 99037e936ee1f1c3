/*
 * Builds a SpannableString that makes the characters from start (inclusive) to end (exclusive)
 * bold and dark grey. For example, setFont("姓名：X", 0, 3) styles only "姓名：". The
 * exclusive-exclusive flags keep text inserted at either edge unstyled.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 文字样式：把"姓名："这类标签部分加粗、加深
 */
public class FontSetting {

	public static SpannableString setFont(String text, int start, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
