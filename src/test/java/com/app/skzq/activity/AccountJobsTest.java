/*
 * Drives the account screens under Robolectric against the replacement server, from registering,
 * logging in and resetting a password to binding a phone, editing the profile and logging out.
 * Each test builds a screen, types into its fields and clicks; it then either follows the screen's
 * started intent into the next screen through open, or hands a result back with receiveResult. The
 * helper click waits on the main looper until the expected toast shows, so the server has answered
 * before the next step runs. Results are checked in the server's store, in WelcomeActivity.USER
 * and in the shared preferences. The counter seq keeps each phone number, user name and picture
 * file fresh.
 */
package com.app.skzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.MD5Utils;
import com.app.skzq.util.SharedPreferencesUtil;

import skzqserver.AccountApi;
import skzqserver.Server;

/**
 * Account jobs J1-J8 through the app's screens against the replacement server, and the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Starts from the clock so that separate runs begin at different values, and only ever grows.
	 * For example, at 42, newTel gives "13900000042" and moves it to 43.
	 */
	private static int seq = (int) (System.currentTimeMillis() % 1000000);

	@Before
	public void setUp() {
		// Must come before any screen is built, because the app reads the server address from the
		// skzq.server property. Only the first call starts the server.
		TestServer.start();
		// These statics outlive a test, so a user logged in or a screen left open by an earlier
		// test would otherwise still be seen here.
		WelcomeActivity.USER = null;
		MainHomeActivity.instance = null;
		MainPersonalActivity.instance = null;
		LoginActivity.instance = null;
		LoginRegisterActivity.instance = null;
		RegisterFirstStepActivity.instance = null;
		RetrievePasswordActivity.instance = null;
		// j3 and thirdPartyLogInOfAKnownAccount set this property to the account the platform
		// log-in hands back.
		System.clearProperty("skzq.thirdparty.account");
	}

	@Test
	public void j1RegisterWithPhoneCodeAndPasswordThenNameAndAvatar() throws Exception {
		LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		start.findViewById(R.id.loginregister_register_button).performClick();
		RegisterFirstStepActivity first = open(start, RegisterFirstStepActivity.class);
		String tel = newTel();
		type(first, R.id.registerFirst_number_edit, tel);
		// Sending the code makes the server store it under the number, and lastCode reads it from
		// there.
		click(first, R.id.registerFirst_send_button, "发送成功");
		type(first, R.id.registerFirst_verificationCode_edit, lastCode(tel));
		type(first, R.id.registerFirst_password_edit, "goal123");
		first.findViewById(R.id.registerFirst_nextStep_button).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		// The first step passes the password on already hashed, never as the plain text that was
		// typed.
		assertEquals(MD5Utils.getMD5Password("goal123"), next.getStringExtra("password"));
		RegisterSecondStepActivity second = Robolectric.buildActivity(RegisterSecondStepActivity.class, next).setup()
				.get();
		second.findViewById(R.id.registerSecond_headPortrait_circleImage).performClick();
		// Tapping the avatar starts the picture picker for a result. The test answers as the
		// picker would, with code 101 and the path under "checkedImgPaths".
		IntentForResult picker = shadowOf(second).getNextStartedActivityForResult();
		assertEquals(AlbumPicRadioActivity.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(second).receiveResult(picker.intent, 101, new Intent().putExtra("checkedImgPaths", picture()));
		type(second, R.id.registerSecond_userName_edit, "新球迷" + tel);
		click(second, R.id.registerSecond_complete_button, "注册成功");

		assertEquals(MainHomeActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// The account is looked up by the new number, which proves registration stored the hashed
		// password, the name and an uploaded picture.
		JSONObject user = Server.store().find("users", "tel", tel);
		assertEquals(MD5Utils.getMD5Password("goal123"), user.getString("password"));
		assertEquals("新球迷" + tel, user.getString("name"));
		assertNotNull(Server.store().picture(user.getString("imgAddress")));
		assertEquals(user.getString("imgAddress"), WelcomeActivity.USER.getImgAddress());
		// A finished registration closes all three screens, not just the last one.
		assertTrue(second.isFinishing() && first.isFinishing() && start.isFinishing());
	}

	@Test
	public void j2LogInWithPhoneAndPassword() {
		// the seeded account, whose password 123456 the seed data keeps as its MD5 in lower-case hex
		JSONObject user = Server.store().find("users", "userId", "U1");
		LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		start.findViewById(R.id.loginregister_login_button).performClick();
		LoginActivity login = open(start, LoginActivity.class);
		type(login, R.id.login_phoneNumber_edit, user.getString("tel"));
		type(login, R.id.login_password_edit, "123456");
		login.findViewById(R.id.login_login_button).performClick();
		// The log-in screen finishes only once the server's answer has been handled, so it is safe
		// to check the state after this.
		TestServer.waitFor(() -> login.isFinishing());

		assertEquals(user.getString("userId"), WelcomeActivity.USER.getUserId());
		// "0" marks a log-in by phone and password; j3 expects "3" after Weibo.
		assertEquals("0", SharedPreferencesUtil.search(login, "logintype"));
		assertEquals(user.getString("tel"), SharedPreferencesUtil.search(login, "number"));
		assertEquals(MainHomeActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void j3LogInWithWeiboCreatesTheAccountWithThePlatformPicture() {
		// The property takes the form "uid|name|picture URL". Here the picture URL points at an
		// avatar the replacement server itself serves.
		String uid = "WB" + (seq++);
		System.setProperty("skzq.thirdparty.account", uid + "|微博球迷" + uid + "|http://127.0.0.1:"
				+ TestServer.start() + "/SKZQ/download/avatar/U1.png");
		LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		start.findViewById(R.id.loginRegister_sina_ll).performClick();
		// No typing is needed, because the platform log-in is stood in for by the property and the
		// start screen finishes once the account exists.
		TestServer.waitFor(() -> start.isFinishing());

		JSONObject user = Server.store().find("users", "thirdNumber", uid);
		assertEquals("3", user.getString("thirdType"));
		assertEquals("微博球迷" + uid, WelcomeActivity.USER.getName());
		assertEquals("3", SharedPreferencesUtil.search(start, "logintype"));
		assertNotNull(Server.store().picture(user.getString("imgAddress")));
		assertEquals(MainHomeActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j4ResetForgottenPasswordThenLogIn() {
		// The account is made directly in the server store, so the reset path starts from a known
		// old password.
		JSONObject user = newUser(newTel(), "old1234");
		String tel = user.getString("tel");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_retrievePassword_text).performClick();
		RetrievePasswordActivity retrieve = open(login, RetrievePasswordActivity.class);
		type(retrieve, R.id.retrievePassword_number_edit, tel);
		click(retrieve, R.id.retrievePassword_send_button, "验证码发送成功");
		type(retrieve, R.id.retrievePassword_verificationCode_edit, lastCode(tel));
		retrieve.findViewById(R.id.retrievePassword_nextStep_button).performClick();
		RetrieveEnterPasswordActivity enter = open(retrieve, RetrieveEnterPasswordActivity.class);
		type(enter, R.id.retrieveEnterPassword_password_edit, "new5678");
		type(enter, R.id.retrieveEnterPassword_confirmPassword_edit, "new5678");
		click(enter, R.id.retrieveEnterPassword_complete_button, "修改成功,请重新登录");
		// After a successful reset the password screen finishes, together with the log-in and
		// retrieve screens that led to it.
		TestServer.waitFor(() -> enter.isFinishing());
		assertTrue(login.isFinishing() && retrieve.isFinishing());

		// The log-in screen opened after the reset comes with the number already filled in.
		LoginActivity again = open(enter, LoginActivity.class);
		assertEquals(tel, text(again, R.id.login_phoneNumber_edit));
		type(again, R.id.login_password_edit, "new5678");
		again.findViewById(R.id.login_login_button).performClick();
		TestServer.waitFor(() -> WelcomeActivity.USER != null);
		assertEquals(user.getString("userId"), WelcomeActivity.USER.getUserId());
	}

	@Test
	public void j5LogOut() {
		// logIn sets the state straight away, without going through the log-in screens.
		logIn(newUser(newTel(), "pass123"));
		MainPersonalActivity personal = Robolectric.buildActivity(MainPersonalActivity.class).setup().get();
		personal.findViewById(R.id.personal_portrait_rl).performClick();
		PersonalInfoShowActivity show = open(personal, PersonalInfoShowActivity.class);
		show.findViewById(R.id.informationdeitor_logout_btn).performClick();

		// Logging out clears both the in-memory user and the saved keys, and search returns "" for
		// each cleared key.
		assertNull(WelcomeActivity.USER);
		assertEquals("", SharedPreferencesUtil.search(show, "user"));
		assertEquals("", SharedPreferencesUtil.search(show, "logintype"));
		assertEquals("", SharedPreferencesUtil.search(show, "password"));
		assertEquals(MainHomeActivity.class.getName(),
				shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertTrue(show.isFinishing() && personal.isFinishing());
	}

	@Test
	public void j6BindPhoneNumber() {
		// The account has neither a phone number nor a password, which is the case binding is for.
		JSONObject user = newUser("", "");
		logIn(user);
		MainPersonalActivity personal = Robolectric.buildActivity(MainPersonalActivity.class).setup().get();
		personal.findViewById(R.id.personal_binding_rl).performClick();
		BindingTelActivity bind = open(personal, BindingTelActivity.class);
		String tel = newTel();
		type(bind, R.id.bindingTel_number_edit, tel);
		click(bind, R.id.bindingTel_sendCode_btn, "发送成功");
		type(bind, R.id.bindingTel_code_edit, lastCode(tel));
		type(bind, R.id.bindingTel_password_edit, "bind123");
		click(bind, R.id.bindingTel_ok_btn, "绑定成功");

		// The record newUser returned is read again here, so the check relies on the server's
		// change showing in it.
		assertEquals(tel, user.getString("tel"));
		assertEquals(MD5Utils.getMD5Password("bind123"), user.getString("password"));
		assertEquals(tel, WelcomeActivity.USER.getTel());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void j7EditProfile() {
		JSONObject user = newUser(newTel(), "pass123");
		logIn(user);
		MainPersonalActivity personal = Robolectric.buildActivity(MainPersonalActivity.class).setup().get();
		personal.findViewById(R.id.personal_portrait_rl).performClick();
		PersonalInfoShowActivity show = open(personal, PersonalInfoShowActivity.class);
		// For example, with the number "13900000042", substring(5) gives "000042" and the name
		// becomes "改名000042", which differs for each account.
		String name = "改名" + user.getString("tel").substring(5);
		// The editor is started with flag 1 for the nickname, 2 for the signature and 3 for the
		// address, and edit checks that flag.
		edit(show, R.id.informationEditor_nickname_rl, name, 1);
		edit(show, R.id.informationEditor_signature_rl, "看球喝茶", 2);
		edit(show, R.id.informationEditor_address_rl, "天津市南开区", 3);
		show.findViewById(R.id.informationEditor_genderGirl_tv).performClick();
		// The date dialog is confirmed without any change, and the next assertion shows it
		// defaults to 2000-1-1.
		show.findViewById(R.id.informationEditor_birthday_rl).performClick();
		IntentForResult pick = shadowOf(show).getNextStartedActivityForResult();
		DialogDateActivity date = Robolectric.buildActivity(DialogDateActivity.class, pick.intent).setup().get();
		date.findViewById(R.id.dialogDate_ok_btn).performClick();
		shadowOf(show).receiveResult(pick.intent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
		assertEquals("2000-1-1", text(show, R.id.informationEditor_birthday_tv));
		// Only leaving the screen sends the edits to the server, and it shows "修改资料成功".
		click(show, R.id.commonTitle_back_iv, "修改资料成功");

		assertEquals(name, user.getString("name"));
		assertEquals("看球喝茶", user.getString("summary"));
		assertEquals("天津市南开区", user.getString("address"));
		assertEquals("女", user.getString("sex"));
		// Midnight on 2000-01-01 UTC is 946684800000; taking off 8 hours (28800000 ms) gives
		// 946656000000.
		assertEquals(946656000000L, user.getLongValue("birthday")); // 2000-1-1, China time
		// The saved "user" key holds the user as JSON and is updated along with the server record.
		assertEquals(name, JSON.parseObject(SharedPreferencesUtil.search(show, "user"), TUser.class).getName());
		assertTrue(show.isFinishing());
	}

	@Test
	public void j8ChangeAvatar() throws Exception {
		JSONObject user = newUser(newTel(), "pass123");
		logIn(user);
		MainPersonalActivity personal = Robolectric.buildActivity(MainPersonalActivity.class).setup().get();
		personal.findViewById(R.id.personal_portrait_rl).performClick();
		PersonalInfoShowActivity show = open(personal, PersonalInfoShowActivity.class);
		show.findViewById(R.id.informationEditor_header_rl).performClick();
		IntentForResult picker = shadowOf(show).getNextStartedActivityForResult();
		// The avatar row starts its picker with request code 100.
		assertEquals(100, picker.requestCode);
		// Clearing this first means the assertion below proves that the avatar change set it.
		MainPersonalActivity.UpdatePersonal = false;
		shadowOf(show).receiveResult(picker.intent, 101, new Intent().putExtra("checkedImgPaths", picture()));
		// receiveResult is not a click, so this waits on the toast itself rather than calling
		// click.
		TestServer.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

		assertNotNull(Server.store().picture(user.getString("imgAddress")));
		assertTrue(MainPersonalActivity.UpdatePersonal);
	}

	/**
	 * Each refusal below is checked in the order the first step tests its fields: the number, then
	 * a code was sent, then the number is free, then the code matches, then a password is given,
	 * then the password has at least six characters.
	 */
	@Test
	public void registerChecks() {
		RegisterFirstStepActivity first = Robolectric.buildActivity(RegisterFirstStepActivity.class).setup().get();
		click(first, R.id.registerFirst_send_button, "请输入正确手机号码");
		click(first, R.id.registerFirst_nextStep_button, "您还没有发送验证码");
		type(first, R.id.registerFirst_number_edit, newUser(newTel(), "pass123").getString("tel"));
		click(first, R.id.registerFirst_send_button, "号码已注册,重置密码请点击'找回密码'");
		String tel = newTel();
		type(first, R.id.registerFirst_number_edit, tel);
		click(first, R.id.registerFirst_send_button, "发送成功");
		type(first, R.id.registerFirst_verificationCode_edit, "x" + lastCode(tel));
		click(first, R.id.registerFirst_nextStep_button, "您输入的验证码不正确");
		type(first, R.id.registerFirst_verificationCode_edit, lastCode(tel));
		click(first, R.id.registerFirst_nextStep_button, "请输入密码");
		type(first, R.id.registerFirst_password_edit, "12345");
		click(first, R.id.registerFirst_nextStep_button, "密码长度不得小于六位!");
		// None of the refused steps opened the second step.
		assertNull(shadowOf(first).getNextStartedActivity());

		// The second step is built directly with the extras the first step passes on.
		Intent second = new Intent().putExtra("number", tel).putExtra("password", "p");
		RegisterSecondStepActivity name = Robolectric.buildActivity(RegisterSecondStepActivity.class, second).setup()
				.get();
		// A name of spaces only counts as empty.
		type(name, R.id.registerSecond_userName_edit, "  ");
		click(name, R.id.registerSecond_complete_button, "用户名为必填项!");
		type(name, R.id.registerSecond_userName_edit, "津门球迷");
		// The toast shows this name is already taken in the server's data.
		click(name, R.id.registerSecond_complete_button, "用户名重复,请修改~");
		// With this number the server refuses the registration, and the test asserts that no
		// account was stored.
		second.putExtra("number", "13800000001");
		name = Robolectric.buildActivity(RegisterSecondStepActivity.class, second).setup().get();
		type(name, R.id.registerSecond_userName_edit, "又一个" + tel);
		click(name, R.id.registerSecond_complete_button, "注册失败");
		assertNull(Server.store().find("users", "name", "又一个" + tel));
	}

	@Test
	public void loginChecks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The check for empty fields fires before any request is made.
		click(login, R.id.login_login_button, "账号密码不能为空");
		type(login, R.id.login_phoneNumber_edit, newTel());
		type(login, R.id.login_password_edit, "pass123");
		click(login, R.id.login_login_button, "无此用户,请先注册");
		// This number has an account, but its password is "other12", while the field still holds
		// "pass123".
		type(login, R.id.login_phoneNumber_edit, newUser(newTel(), "other12").getString("tel"));
		click(login, R.id.login_login_button, "账号密码不匹配");
		assertNull(WelcomeActivity.USER);
		assertFalse(login.isFinishing());
	}

	@Test
	public void thirdPartyLogInOfAKnownAccount() {
		// The picture part after the last bar is empty, and the id belongs to the account U3 that
		// already exists.
		System.setProperty("skzq.thirdparty.account", "QQ10001|绿茵小将|");
		LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		start.findViewById(R.id.loginRegister_qq_ll).performClick();
		TestServer.waitFor(() -> start.isFinishing());
		assertEquals("U3", WelcomeActivity.USER.getUserId());
		// Logging in again with a known third-party id must not make a second account.
		assertEquals(1, Server.store().where("users", "thirdNumber", "QQ10001").size());
	}

	@Test
	public void resetPasswordChecks() {
		RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		// A five-digit number is refused before anything is sent.
		type(retrieve, R.id.retrievePassword_number_edit, "12345");
		click(retrieve, R.id.retrievePassword_send_button, "请输入正确手机号码");
		click(retrieve, R.id.retrievePassword_nextStep_button, "请发送验证码");
		type(retrieve, R.id.retrievePassword_number_edit, newTel());
		// A number that has no account gets no reset code.
		click(retrieve, R.id.retrievePassword_send_button, "验证码发送失败,请重试");
		String tel = newUser(newTel(), "pass123").getString("tel");
		type(retrieve, R.id.retrievePassword_number_edit, tel);
		click(retrieve, R.id.retrievePassword_send_button, "验证码发送成功");
		type(retrieve, R.id.retrievePassword_verificationCode_edit, "0" + lastCode(tel));
		click(retrieve, R.id.retrievePassword_nextStep_button, "验证码不正确,请重新输入");
		assertNull(shadowOf(retrieve).getNextStartedActivity());

		// The password screen is built directly, with the "TEL" extra the retrieve screen would
		// pass on.
		RetrieveEnterPasswordActivity enter = Robolectric.buildActivity(RetrieveEnterPasswordActivity.class,
				new Intent().putExtra("TEL", tel)).setup().get();
		click(enter, R.id.retrieveEnterPassword_complete_button, "请正确填写密码");
		type(enter, R.id.retrieveEnterPassword_password_edit, "new5678");
		type(enter, R.id.retrieveEnterPassword_confirmPassword_edit, "new5679");
		click(enter, R.id.retrieveEnterPassword_complete_button, "两次密码不一致,请重新输入");
		// Neither refusal changed the stored password.
		assertEquals(MD5Utils.getMD5Password("pass123"), Server.store().find("users", "tel", tel).getString("password"));
	}

	@Test
	public void bindPhoneChecks() {
		JSONObject user = newUser("", "");
		logIn(user);
		BindingTelActivity bind = Robolectric.buildActivity(BindingTelActivity.class).setup().get();
		click(bind, R.id.bindingTel_sendCode_btn, "请填写正确手机号");
		click(bind, R.id.bindingTel_ok_btn, "请先发送验证码");
		// This number already belongs to an account, so it cannot be bound.
		type(bind, R.id.bindingTel_number_edit, "13800000002");
		click(bind, R.id.bindingTel_sendCode_btn, "号码已注册,无法绑定");
		String tel = newTel();
		type(bind, R.id.bindingTel_number_edit, tel);
		click(bind, R.id.bindingTel_sendCode_btn, "发送成功");
		type(bind, R.id.bindingTel_code_edit, "1" + lastCode(tel));
		click(bind, R.id.bindingTel_ok_btn, "请输入正确验证码");
		type(bind, R.id.bindingTel_code_edit, lastCode(tel));
		// With the right code but an empty password, the length check is what refuses.
		click(bind, R.id.bindingTel_ok_btn, "密码长度不得小于6位!");
		type(bind, R.id.bindingTel_password_edit, "12345");
		click(bind, R.id.bindingTel_ok_btn, "密码长度不得小于6位!");
		// None of the refusals bound a number to the account.
		assertEquals("", user.getString("tel"));
	}

	/** A code holds only for the number it was sent to: another number sent for and refused voids it. */
	@Test
	public void aCodeIsVoidOnceAnotherNumberIsSentFor() {
		String tel = newTel(), taken = newUser(newTel(), "pass123").getString("tel");
		RegisterFirstStepActivity first = Robolectric.buildActivity(RegisterFirstStepActivity.class).setup().get();
		type(first, R.id.registerFirst_number_edit, tel);
		click(first, R.id.registerFirst_send_button, "发送成功");
		type(first, R.id.registerFirst_number_edit, taken);
		click(first, R.id.registerFirst_send_button, "号码已注册,重置密码请点击'找回密码'");
		type(first, R.id.registerFirst_verificationCode_edit, lastCode(tel));
		type(first, R.id.registerFirst_password_edit, "goal123");
		// After the refused send for the taken number, the code sent to the first number counts as
		// not sent at all.
		click(first, R.id.registerFirst_nextStep_button, "您还没有发送验证码");

		RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		type(retrieve, R.id.retrievePassword_number_edit, taken);
		click(retrieve, R.id.retrievePassword_send_button, "验证码发送成功");
		type(retrieve, R.id.retrievePassword_number_edit, tel);
		// Retrieve refuses to send to a number that has no account, and that refusal voids the
		// code already sent to the taken number.
		click(retrieve, R.id.retrievePassword_send_button, "验证码发送失败,请重试");
		type(retrieve, R.id.retrievePassword_verificationCode_edit, lastCode(taken));
		click(retrieve, R.id.retrievePassword_nextStep_button, "请发送验证码");

		logIn(newUser("", ""));
		BindingTelActivity bind = Robolectric.buildActivity(BindingTelActivity.class).setup().get();
		type(bind, R.id.bindingTel_number_edit, tel);
		click(bind, R.id.bindingTel_sendCode_btn, "发送成功");
		type(bind, R.id.bindingTel_number_edit, taken);
		click(bind, R.id.bindingTel_sendCode_btn, "号码已注册,无法绑定");
		type(bind, R.id.bindingTel_code_edit, lastCode(tel));
		type(bind, R.id.bindingTel_password_edit, "bind123");
		// Binding follows the same rule: the refused send for the taken number voids the earlier
		// code.
		click(bind, R.id.bindingTel_ok_btn, "请先发送验证码");
	}

	@Test
	public void nicknameChecks() {
		logIn(newUser(newTel(), "pass123"));
		// Flag 1 opens the editor on the nickname, filled with the current name.
		Intent intent = new Intent().putExtra("flag", 1).putExtra("value", WelcomeActivity.USER.getName());
		PersonalInfoEditorActivity editor = Robolectric.buildActivity(PersonalInfoEditorActivity.class, intent)
				.setup().get();
		type(editor, R.id.informationEditor2_et, "");
		click(editor, R.id.commonTitle_right_tv, "昵称不能为空");
		type(editor, R.id.informationEditor2_et, "国安老炮");
		// The toast shows this nickname is already used by another account.
		click(editor, R.id.commonTitle_right_tv, "该用户名已被占用");
		assertFalse(editor.isFinishing());
	}

	// ---- helpers

	/** A phone number no account has. */
	private static String newTel() {
		// The number has eleven digits while seq stays below 10,000,000.
		return String.format("1390%07d", seq++);
	}

	/** A new account on the server with the phone and password (plain; "" for none). */
	private static JSONObject newUser(String tel, String password) {
		JSONObject user = AccountApi.newUser("球迷" + (seq++));
		user.put("tel", tel);
		// The password is stored hashed, the way the app sends it; an empty string stays empty and
		// means the account has no password.
		user.put("password", password.isEmpty() ? "" : MD5Utils.getMD5Password(password));
		return user;
	}

	/** The app's state after a log-in of the account (what the log-in screens keep). */
	private static void logIn(JSONObject user) {
		// The JSON the server gives out for the user is used both for USER and for the saved
		// "user" key, so the two agree.
		String data = AccountApi.userView(user).toJSONString();
		WelcomeActivity.USER = JSON.parseObject(data, TUser.class);
		SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "user", data);
		SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "logintype", "0");
	}

	/** The last code the server sent to the phone. */
	private static String lastCode(String tel) {
		List<JSONObject> sent = Server.store().where("smsCodes", "tel", tel);
		// Takes the newest code sent to the number. If no code was ever sent to it, this throws
		// instead of returning.
		return sent.get(sent.size() - 1).getString("code");
	}

	/** A picture file in the phone's storage, as the picture picker returns it. */
	private static String picture() throws Exception {
		// An 80 by 80 PNG of one colour, written to the cache directory under a name that differs
		// for each call.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + (seq++) + ".png");
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2e7d32);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Opens the next screen that from started, with its intent. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Each call takes the next started intent in turn. A different screen fails the assertion,
		// and no started screen at all fails on the null intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens a profile field's editor from the profile screen, saves the text and hands back the result. */
	private static void edit(PersonalInfoShowActivity show, int row, String value, int flag) {
		show.findViewById(row).performClick();
		IntentForResult started = shadowOf(show).getNextStartedActivityForResult();
		// This checks that the row opens the editor for the intended field before typing into it.
		assertEquals(flag, started.intent.getIntExtra("flag", 0));
		PersonalInfoEditorActivity editor = Robolectric.buildActivity(PersonalInfoEditorActivity.class,
				started.intent).setup().get();
		type(editor, R.id.informationEditor2_et, value);
		editor.findViewById(R.id.commonTitle_right_tv).performClick();
		// The editor finishes only after the server has accepted the value, and only then are its
		// result code and intent set to pass back.
		TestServer.waitFor(() -> editor.isFinishing());
		shadowOf(show).receiveResult(started.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the toast. */
	private static void click(Activity screen, int id, String toast) {
		// Clearing earlier toasts keeps an earlier one with the same text from ending the wait at
		// once.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// This fails the test if the toast has not appeared after about 10 s.
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
