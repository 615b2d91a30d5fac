/*
 * Checks phone login with a code from the server. A login stores the id, phone and user name under
 * the `PublicParam` keys in shared preferences. An empty phone, a wrong length or a wrong code is
 * refused with a toast, and a request made with the server stopped ends in the timeout message.
 */
package com.telradex.cth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.telradex.cth.activity.LoginActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.utils.PublicParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestCase {

	@Test
	public void codeFromServerLogsInAndStoresProfile() {
		String id = login("13800000001");
		assertTrue(id.length() > 0);
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(PublicParam.FILE_NAME, 0);
		assertEquals(id, prefs.getString(PublicParam.USERID, ""));
		assertEquals("13800000001", prefs.getString(PublicParam.PHONE, ""));
		// A new account's stored user name is its phone number.
		assertEquals("13800000001", prefs.getString(PublicParam.USERNAME, ""));
	}

	@Test
	public void refusesEmptyPhoneWrongLengthAndWrongCode() {
		LoginActivity login = open(LoginActivity.class);
		EditText phone = (EditText) login.findViewById(R.id.login_userPhone);
		login.hqYzm(null);
		assertEquals(login.getString(R.string.marked_phone_null), toast());
		// Seven digits count as a bad format, which is a different message from the empty-phone
		// one.
		phone.setText("1380000");
		login.hqYzm(null);
		assertEquals("手机格式错误", toast());

		phone.setText("13800000002");
		login.hqYzm(null);
		settle();
		EditText code = (EditText) login.findViewById(R.id.login_yzm_et);
		// Two wrong codes: the real code with an extra digit appended, and a fixed four-digit
		// value. Each must leave `MainActivity.id` empty and the screen open.
		for (String wrong : new String[] {server.codeFor("13800000002") + "9", "1235"}) {
			code.setText(wrong);
			login.onLogin(null);
			settle();
			assertEquals(login.getString(R.string.marked_login3), toast());
			assertEquals("", MainActivity.id);
		}
		assertTrue(!login.isFinishing());
	}

	@Test
	public void requestWithServerStoppedEndsInTimeoutToast() {
		LoginActivity login = open(LoginActivity.class);
		// The server is stopped after the screen opens, so only the code request fails.
		server.stop();
		((EditText) login.findViewById(R.id.login_userPhone)).setText("13800000003");
		login.hqYzm(null);
		settle();
		assertEquals(login.getString(R.string.timeout), toast());
	}
}
