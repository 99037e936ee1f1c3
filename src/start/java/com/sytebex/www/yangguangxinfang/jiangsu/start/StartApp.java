package com.sytebex.www.yangguangxinfang.jiangsu.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytebex.www.yangguangxinfang.jiangsu.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PetitionServer;

/**
 * The start (see the README): opens the launcher screen under Robolectric against the petition server stand-in,
 * waits for the version check and prints what the screen shows. Not a test (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PetitionServer server = PetitionServer.start(); // points the app's addresses at the stand-in (proxy)
		try {
			Activity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
			// the version check runs on a thread and answers through the (paused) main looper
			for (int i = 0; i < 50 && ShadowDialog.getShownDialogs().isEmpty() && ShadowToast.getLatestToast() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("=== " + activity.getTitle() + ": NavigationActivity (server stand-in on 127.0.0.1:"
					+ server.port() + ") ===");
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					System.out.println("Dialog: " + (dialog instanceof AlertDialog alert
							? shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
							: shadowOf(dialog).getTitle()));
				}
			}
		} finally {
			server.stop();
		}
	}

	/** visible TextViews (text) and ImageViews (tiles: contentDescription), in layout order */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView text && text.getText().length() > 0) {
			System.out.println("Text: " + text.getText());
		} else if (view instanceof ImageView image) {
			CharSequence name = image.getContentDescription();
			System.out.println("Tile: " + (name == null ? "(image without description)" : name));
		}
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
