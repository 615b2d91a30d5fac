package com.telradex.cth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.telradex.cth.activity.LoginActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.backend.BackendServer;
import com.telradex.cth.fragment.ForumFragment;
import com.telradex.cth.utils.HttpRequestTool;
import com.telradex.cth.utils.PublicParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared test helper: the app runs against a fresh back-end stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static BackendServer server;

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
	}

	private static void useServer(BackendServer backend) {
		server = backend;
		String base = "http://127.0.0.1:" + backend.getPort() + "/cth/";
		PublicParam.appServerInterface = base + "cth/";
		PublicParam.photoUrl = base + "images/";
	}

	/** Runs the main looper until no request is running and nothing is due. */
	protected static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3) {
			assertTrue("still busy", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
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

	/** Calls the back end directly (to set up data), as the app's own request tool does. */
	protected static JSONObject call(String method, String... namesAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new JSONObject(HttpRequestTool.getInstance().doHttpPostRequest(params, method));
	}
}
