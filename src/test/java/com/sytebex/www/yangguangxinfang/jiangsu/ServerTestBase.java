package com.sytebex.www.yangguangxinfang.jiangsu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytebex.www.yangguangxinfang.jiangsu.constant.MyConstants;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PetitionServer;

/** Starts the server stand-in (the app reaches it through the proxy setting) around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	/** Where the app downloads the update and attachments: emptied before each test, as files outlive a test. */
	protected static final File DOWNLOADS = new File(MyConstants.FILE_PATH + "江苏信访（群众）");

	protected PetitionServer server;

	@Before
	public void startServer() throws Exception {
		File[] files = DOWNLOADS.listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		DOWNLOADS.delete();
		server = PetitionServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's requests answer from their own threads. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast with exactly this text. */
	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
