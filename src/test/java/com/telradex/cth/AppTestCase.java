package com.telradex.cth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.telradex.cth.activity.LoginActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.backend.BackendServer;
import com.telradex.cth.fragment.ForumFragment;
import com.telradex.cth.utils.HttpRequestTool;
import com.telradex.cth.utils.PublicParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared test helper: the app runs against a fresh back-end stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static BackendServer server;
	/** Requests (AsyncTasks) handed out and not yet finished, their result posted. */
	private static final AtomicInteger running = new AtomicInteger();
	/** Requests handed out since the start. */
	private static final AtomicInteger handedOut = new AtomicInteger();

	/** Before the first application starts, so that it never calls the address PublicParam names. */
	@BeforeClass
	public static void pointAtServer() {
		if (server == null) {
			useServer(BackendServer.start(0));
		}
	}

	@Before
	public void freshState() {
		BackendServer old = server;
		useServer(BackendServer.start(0));
		old.stop();
		MainActivity.id = MainActivity.userName = MainActivity.photo = MainActivity.gxqm = "";
		MainActivity.is_change_uf = true;
		ForumFragment.is_need_re = false;
		PublicParam.ISJPUSHALIAS = false;
		PublicParam.shareStatus = "";
		Robolectric.setupContentProvider(MediaScan.class, "media");
		final Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(final Runnable task) {
				running.incrementAndGet();
				handedOut.incrementAndGet();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							task.run();
						} finally {
							running.decrementAndGet();
						}
					}
				});
			}
		});
	}

	private static void useServer(BackendServer backend) {
		server = backend;
		String base = "http://127.0.0.1:" + backend.getPort() + "/cth/";
		PublicParam.appServerInterface = base + "cth/";
		PublicParam.photoUrl = base + "images/";
	}

	/** Runs the main looper until no request is running and nothing is due. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 2) {
			assertTrue("still busy", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			boolean busy = running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Runs main-looper tasks one at a time until the app hands out its next request. */
	protected static void runUntilRequest() {
		long end = System.currentTimeMillis() + 15000;
		int before = handedOut.get();
		while (handedOut.get() == before) {
			assertTrue("no request", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs in through the login screen with the code the server sent; returns the user id. */
	protected static String login(String phone) {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_userPhone)).setText(phone);
		login.hqYzm(null);
		settle();
		((EditText) login.findViewById(R.id.login_yzm_et)).setText(server.codeFor(phone));
		login.onLogin(null);
		settle();
		return MainActivity.id;
	}

	/** A photo for a slot: its menu, the camera or the gallery, then the crop; the upload is left running. */
	protected static void choosePhoto(Activity form, int slot, int source) {
		form.findViewById(slot).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(source).performClick();
		ShadowActivity shadow = shadowOf(form);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
	}

	/** Runs the steps while the server refuses every request, as it does a method it does not know. */
	protected static void whileRefused(Runnable steps) {
		String api = PublicParam.appServerInterface;
		PublicParam.appServerInterface = api + "x/";
		try {
			steps.run();
		} finally {
			PublicParam.appServerInterface = api;
		}
	}

	/** Calls the back end directly (to set up data), as the app's own request tool does. */
	protected static JSONObject call(String method, String... namesAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new JSONObject(HttpRequestTool.getInstance().doHttpPostRequest(params, method));
	}

	/** The device's media store: Android scans a camera's file:// output through it (targetSdk below 30). */
	public static class MediaScan extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
