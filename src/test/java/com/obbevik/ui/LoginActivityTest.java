/*
 * Checks login and password reset through the real screens. Fields are filled by id, the button is
 * clicked, and Route.idle lets the cloud calls finish. Only then are the toast, the current user
 * and whether the screen is finishing checked. setUp signs up ann, keeps her phone number and logs
 * out, so every test starts as a guest who knows a valid account.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The phone number MallData gave ann; the phone tests use it as the login name.
	 */
	private String phone;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		phone = MallData.user("ann").getMobilePhoneNumber();
		// Sign-up leaves ann logged in, so this logout is needed for the tests to start as a
		// guest.
		AVUser.logOut();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Activity login(String name, String pwd) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, name);
		type(login, R.id.loginPwd, pwd);
		login.findViewById(R.id.mBtn_login).performClick();
		// Waits for the login call, so its toast and the finishing state are set before the screen
		// is returned.
		idle();
		return login;
	}

	/** Logging in with the phone number and the right password makes the user current and closes the screen. */
	@Test
	public void logInWithPhone() {
		Activity login = login(phone, "123456");
		assertEquals("ann", AVUser.getCurrentUser().getUsername());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	/** An empty field and a wrong password are refused and keep the screen open. */
	@Test
	public void emptyFieldAndWrongPassword() {
		Activity login = login("ann", "");
		assertEquals("账号和密码不能为空！", ShadowToast.getTextOfLatestToast());
		login = login("ann", "654321");
		assertEquals("账号或密码错误！", ShadowToast.getTextOfLatestToast());
		// Neither attempt logs ann in, and the last screen stays open.
		assertNull(AVUser.getCurrentUser());
		assertFalse(login.isFinishing());
	}

	/** Forgot password: an unknown phone gets no code; the SMS code sets a new password; a wrong code changes nothing. */
	@Test
	public void forgotPasswordBySmsCode() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.mForget).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetActivity.class.getName(), next.getComponent().getClassName());

		Activity forget = Robolectric.buildActivity(ForgetActivity.class, next).setup().get();
		// No user has this number, so the code request must be refused with a toast.
		type(forget, R.id.username_edit01, "13900000000");
		forget.findViewById(R.id.regit_token).performClick();
		idle();
		assertEquals("您还没有注册！", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.username_edit01, phone);
		forget.findViewById(R.id.regit_token).performClick();
		idle();
		// Reads the code the cloud holds for this phone, so the test can type it back.
		String code = AVUser.getSmsCode(phone);
		assertNotNull(code);

		// Picks a six-digit code that is sure to differ from the real one: if the real code is
		// 000000 it types 111111, otherwise 000000.
		type(forget, R.id.mCodeEdit, "000000".equals(code) ? "111111" : "000000");
		type(forget, R.id.regit_pwd_01, "abcdef");
		type(forget, R.id.regit_pwd_02, "abcdef");
		forget.findViewById(R.id.mBtn_step).performClick();
		idle();
		assertFalse(forget.isFinishing());

		type(forget, R.id.mCodeEdit, code);
		forget.findViewById(R.id.mBtn_step).performClick();
		idle();
		assertTrue(forget.isFinishing());
		assertEquals("ann", AVUser.logIn(phone, "abcdef").getUsername());
		try {
			AVUser.logIn(phone, "123456");
			// An AssertionError is not caught by the AVException clause, so the test fails if the
			// old password still logs in.
			throw new AssertionError("old password still works");
		} catch (AVException e) {
			assertEquals(AVException.USERNAME_PASSWORD_MISMATCH, e.getCode());
		}
	}
}
