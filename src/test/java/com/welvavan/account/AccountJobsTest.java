package com.welvavan.account;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.login.IdentityStore;
import com.welvavan.ui.account.CodeVerifyActivity;
import com.welvavan.ui.account.LoginActivity;
import com.welvavan.ui.authentication.AuthenticationActivity;
import com.welvavan.ui.authorlogin.FloorAuthorizationLoginActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.juvenilemodel.JuvenileModelActivity;
import com.welvavan.ui.other.UserAppealActivity;
import com.welvavan.ui.profile.safecenter.AccountAppealUserDataActivity;
import com.welvavan.ui.profile.safecenter.PersonalAccountActivity;
import com.welvavan.ui.profile.safecenter.SecurityQuestionActivity;
import com.welvavan.ui.profile.safecenter.SettingAccountPasswordActivity;
import com.welvavan.ui.profile.safecenter.VerifyAccountOptionActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

import static com.welvavan.account.JobsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 47-53: log in, Xiaomi auto-login, authorise another app, account security, appeal, real name, juvenile mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	private static final String SESSION = "{\"status\":1,\"_key\":\"k1\",\"user\":{\"userID\":7,\"nick\":\"小七\",\"avatar\":\"http://img.example/7.png\"}}";
	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();

	@Before
	public void signedOut()
	{
		UserManager.getInstance().clear();
		AppPreferences.getInstance().setAgreementChecked(false);
		AppPreferences.getInstance().setJuvenileModel(false);
	}

	@After
	public void stop() throws Exception
	{
		UserManager.getInstance().clear();
		server.shutdown();
	}

	/** Job 47: account and password log in through the server; the session is kept and the page closes. */
	@Test
	public void passwordLoginKeepsSession() throws Exception
	{
		bbs(server, "/account/login", SESSION);
		LoginActivity login = typeLogin("13800138000", "secret");
		login.findViewById(R.id.login_tv_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(7, UserManager.getInstance().getUserid());
		request(server, "/account/login", "password=" + Md5Utils.md5("secret"));
	}

	/** Job 47: a wrong password (code 1102) offers the code login; the user stays logged out. */
	@Test
	public void wrongPasswordOffersCodeLogin() throws Exception
	{
		bbs(server, "/account/login", "{\"status\":0,\"code\":1102,\"msg\":\"密码错误\"}");
		LoginActivity login = typeLogin("13800138000", "bad");
		login.findViewById(R.id.login_tv_login).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThreeChoiceDialog);
		assertFalse(UserManager.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	/** Job 47: without the agreement ticked nothing is sent; with the server unreachable the failure is told. */
	@Test
	public void loginNeedsAgreementAndTellsFailure() throws Exception
	{
		bbs(server);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_account)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_et_password)).setText("secret");
		login.findViewById(R.id.login_tv_login).performClick();
		assertTrue(toast().contains("请勾选"));
		login.findViewById(R.id.login_iv_agreement_check).performClick();
		login.findViewById(R.id.login_tv_login).performClick();
		waitFor(() -> "结果解析失败，请重试".equals(toast()));
		assertFalse(UserManager.getInstance().isLogin());
	}

	/** Job 47: the code sent by SMS is verified, then logs in. */
	@Test
	public void smsCodeLogsIn() throws Exception
	{
		bbs(server, "/vcode/verify", "{\"status\":1}", "/account/login", SESSION);
		Intent intent = new Intent(app, CodeVerifyActivity.class)
			.putExtra("phone", "13800138000").putExtra("count_time", 60).putExtra("business", 1);
		CodeVerifyActivity verify = Robolectric.buildActivity(CodeVerifyActivity.class, intent).setup().get();
		((EditText) verify.findViewById(R.id.et_code)).setText("123456");
		verify.findViewById(R.id.tv_code_confirm).performClick();
		waitFor(verify::isFinishing);
		assertTrue(UserManager.getInstance().isLogin());
		request(server, "/account/login", "vcode=123456");
	}

	/** Job 48: home restores the kept session; a Xiaomi account the SDK reports is checked with the server. */
	@Test
	public void homeRestoresSessionAndChecksXiaomiAccount() throws Exception
	{
		bbs(server, "/user/info", "{\"status\":1}");
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle(2000);
		assertTrue(UserManager.getInstance().isLogin());
		request(server, "/user/info");
		home.finishLoginProcess(0, new MiAccountInfo(55L, "mi-session", "mi"));
		idle(0);
		request(server, "/session/check", "mi_userid=55");
		assertEquals(55L, AppPreferences.getInstance().getMiUid());
	}

	/** Job 49: another app's request reaches the screen; for a signed-in user the code goes back to that app. */
	@Test
	public void authorisesSignedInUserForOtherApp() throws Exception
	{
		bbs(server, "/oauth/code", "{\"errCode\":0,\"code\":\"c55\",\"nick\":\"阿九\"}");
		signIn();
		AppPreferences.getInstance().setAgreement(true);
		Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("hlxauth://www.app.example?appid=12"));
		ActivityInfo found = app.getPackageManager().resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertTrue(found.exported);
		FloorAuthorizationLoginActivity auth = Robolectric.buildActivity(FloorAuthorizationLoginActivity.class,
			request.setClassName(app, found.name)).setup().get();
		waitFor(auth::isFinishing);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals("hlxauth12", back.getData().getScheme());
		assertTrue(back.getStringExtra("hlxAuthResp").contains("c55"));
		request(server, "/oauth/code", "appId=12");
	}

	/** Job 49: signed out, the login page opens; coming back still signed out cancels (1004). */
	@Test
	public void authorisationCancelledWithoutLogin()
	{
		AppPreferences.getInstance().setAgreement(true);
		FloorAuthorizationLoginActivity auth = Robolectric.buildActivity(FloorAuthorizationLoginActivity.class,
			new Intent().setData(Uri.parse("floorauth://login?appid=12"))).setup().get();
		Intent login = shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(auth).receiveResult(login, 0, null);
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("hlxAuthResp").contains("1004"));
		assertTrue(auth.isFinishing());
	}

	/** Job 50: the security page shows the bound phone from the server and leads to the password change. */
	@Test
	public void accountSecurityShowsPhoneAndOpensPasswordChange() throws Exception
	{
		bbs(server, "/account/security/info", "{\"status\":1,\"hasBindPhone\":1,\"phone\":\"13800138000\",\"levelMessage\":\"中\"}");
		signIn();
		PersonalAccountActivity page = Robolectric.buildActivity(PersonalAccountActivity.class).setup().get();
		waitFor(() -> ((TextView) page.findViewById(R.id.tv_account_phone)).getText().toString().contains("13800138000"));
		page.findViewById(R.id.tv_account_password).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(VerifyAccountOptionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800138000", next.getStringExtra("PARAM_VERIFY_PHONE"));
	}

	/** Job 50: the security answer of order 1 is checked as the first question's business, of order 2 as the second's. */
	@Test
	public void securityAnswerIsCheckedForItsOrder() throws Exception
	{
		bbs(server, "/account/security/secretTitle", "{\"status\":1,\"secretList\":[{\"id\":3,\"title\":\"你的出生城市是？\"}]}",
			"/account/security/verifySecret", "{\"status\":1}");
		for (int order = 1; order <= 2; order++) {
			Intent intent = new Intent(app, SecurityQuestionActivity.class).putExtra("order", order).putExtra("title", "验证密保");
			SecurityQuestionActivity page = Robolectric.buildActivity(SecurityQuestionActivity.class, intent).setup().get();
			waitFor(() -> "你的出生城市是？".contentEquals(((TextView) page.findViewById(R.id.tv_question)).getText()));
			((EditText) page.findViewById(R.id.et_answer)).setText("杭州");
			page.findViewById(R.id.tv_submit).performClick();
			request(server, "/account/security/verifySecret", "secret_id=3", "business_type=" + order);
			waitFor(page::isFinishing);
		}
	}

	/** Job 50: a new password must be strong; a good one is sent and the page closes. */
	@Test
	public void newPasswordIsCheckedThenSent() throws Exception
	{
		bbs(server, "/account/security/resetPassword", "{\"status\":1}");
		Intent intent = new Intent(app, SettingAccountPasswordActivity.class).putExtra("PARAM_ACCOUNT", "13800138000")
			.putExtra("PARAM_VERIFY_FROM", 0);
		SettingAccountPasswordActivity page = Robolectric.buildActivity(SettingAccountPasswordActivity.class, intent).setup().get();
		EditText password = page.findViewById(R.id.edt_password);
		password.setText("123456");
		page.findViewById(R.id.tv_confirm).performClick();
		assertEquals("密码过于简单", toast());
		password.setText("abc12345");
		page.findViewById(R.id.tv_confirm).performClick();
		waitFor(page::isFinishing);
		request(server, "/account/security/resetPassword", "account=13800138000");
	}

	/** Job 50: the account appeal sends the former name as real name, the ID number as ID card, and a second registration time alone. */
	@Test
	public void accountAppealSendsFieldsInPlace() throws Exception
	{
		bbs(server, "/user/appeal", "{\"status\":1}");
		AccountAppealUserDataActivity page = Robolectric.buildActivity(AccountAppealUserDataActivity.class).setup().get();
		((EditText) page.findViewById(R.id.edt_old_phone)).setText("13800138000");
		((EditText) page.findViewById(R.id.edt_old_name)).setText("张三");
		((EditText) page.findViewById(R.id.edt_old_identity)).setText("110101199001010011");
		((EditText) page.findViewById(R.id.et_register_time_2)).setText("2015-06-01");
		page.findViewById(R.id.tv_submit).performClick();
		waitFor(page::isFinishing);
		long time2 = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).parse("2015-06-01").getTime();
		request(server, "/user/appeal", "idCard=110101199001010011", "realName=" + Uri.encode("张三"), "registerTime2=" + time2);
	}

	/** Job 51: an appeal with every field filled goes to the server and the page closes. */
	@Test
	public void appealIsSubmitted() throws Exception
	{
		bbs(server, "/user/hometown", "{\"status\":1,\"homeTown\":[{\"province\":\"无\"},{\"province\":\"广东\",\"cities\":[{\"city\":\"广州\"}]}]}",
			"/user/appeal", "{\"status\":1}");
		UserAppealActivity appeal = Robolectric.buildActivity(UserAppealActivity.class,
			new Intent().putExtra(UserAppealActivity.USER_ID_EXTRA, 9L)).setup().get();
		((EditText) appeal.findViewById(R.id.edt_nick)).setText("阿九");
		((EditText) appeal.findViewById(R.id.edt_job)).setText("学生");
		((EditText) appeal.findViewById(R.id.et_city)).setText("广东-广州");
		((EditText) appeal.findViewById(R.id.et_exception_reason)).setText("账号被盗");
		((EditText) appeal.findViewById(R.id.edt_reason)).setText("账号被盗后发了广告，请帮忙恢复");
		appeal.findViewById(R.id.sys_header_right).performClick();
		waitFor(appeal::isFinishing);
		request(server, "/user/appeal", "user_id=9", "reason=");
	}

	/** Job 51: a reason under 10 characters is refused before anything is sent. */
	@Test
	public void shortAppealReasonIsRefused()
	{
		UserAppealActivity appeal = Robolectric.buildActivity(UserAppealActivity.class).setup().get();
		((EditText) appeal.findViewById(R.id.edt_nick)).setText("阿九");
		((EditText) appeal.findViewById(R.id.edt_job)).setText("学生");
		((EditText) appeal.findViewById(R.id.et_city)).setText("广东-广州");
		((EditText) appeal.findViewById(R.id.et_exception_reason)).setText("账号被盗");
		((EditText) appeal.findViewById(R.id.edt_reason)).setText("太短");
		appeal.findViewById(R.id.sys_header_right).performClick();
		assertEquals("理由不能少于10个字", toast());
		assertFalse(appeal.isFinishing());
	}

	/** Job 52: name and ID number are sent; the identity is kept and the page closes. */
	@Test
	public void realNameIsAttached() throws Exception
	{
		bbs(server, "/user/real/name", "{\"status\":1,\"isIdentify\":1,\"userRealName\":\"张三\",\"idCard\":\"1101**********0011\"}");
		AuthenticationActivity page = fillRealName();
		waitFor(page::isFinishing);
		assertEquals("张三", IdentityStore.getInstance().getIdentityInfo().userRealName);
		request(server, "/user/real/name", "id_card=110101199001010011");
	}

	/** Job 52: with the server unreachable the page stays and shows the error. */
	@Test
	public void realNameFailureIsShown() throws Exception
	{
		bbs(server);
		AuthenticationActivity page = fillRealName();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(page.isFinishing());
	}

	/** Job 52: a stored identity shows read-only; 确认认证 opens the empty form to enter it again. */
	@Test
	public void storedRealNameCanBeEnteredAgain()
	{
		IdentityStore.getInstance().setIdentityInfo(new com.google.gson.Gson().fromJson(
			"{\"status\":1,\"isIdentify\":1,\"userRealName\":\"李四\",\"idCard\":\"1101**********0022\"}", com.welvavan.data.game.identity.IdentityInfo.class));
		AuthenticationActivity page = Robolectric.buildActivity(AuthenticationActivity.class,
			new Intent(app, AuthenticationActivity.class).putExtra(AuthenticationActivity.IS_AUTHENTICATION_EXTRA, true)).setup().get();
		EditText name = page.findViewById(R.id.auth_et_name);
		assertEquals("李四", name.getText().toString());
		View affirm = page.findViewById(R.id.tv_affirm_identity);
		assertTrue(affirm.isShown());
		affirm.performClick();
		assertEquals("", name.getText().toString());
		assertTrue(name.isFocusable());
	}

	/** Job 53: a 4-digit password set twice turns juvenile mode on; the same password turns it off. */
	@Test
	public void juvenileModeOnAndOffWithPassword()
	{
		JuvenileModelActivity page = Robolectric.buildActivity(JuvenileModelActivity.class).setup().get();
		page(page).findViewById(R.id.tv_open_juvenile_model).performClick();
		enterPin(page, "1234");
		enterPin(page, "1234");
		assertTrue(AppPreferences.getInstance().isJuvenileModel());
		assertTrue(page.isFinishing());
		assertEquals("青少年模式已开启", toast());

		page = Robolectric.buildActivity(JuvenileModelActivity.class,
			new Intent().putExtra(JuvenileModelActivity.EXTRA_IS_OPEN_JUVENILE_MODEL, true)).setup().get();
		page(page).findViewById(R.id.tv_open_juvenile_model).performClick();
		enterPin(page, "9999");
		assertEquals("输入的密码不正确，请重新输入", toast());
		enterPin(page, "1234");
		assertFalse(AppPreferences.getInstance().isJuvenileModel());
	}

	/** Job 53: after the page is recreated (a rotation), one back press still leaves it. */
	@Test
	public void juvenilePageRecreatedLeavesWithOneBack()
	{
		JuvenileModelActivity page = Robolectric.buildActivity(JuvenileModelActivity.class).setup().recreate().get();
		page(page);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	/** Job 53: a different second password keeps the mode off. */
	@Test
	public void juvenilePasswordsMustMatch()
	{
		JuvenileModelActivity page = Robolectric.buildActivity(JuvenileModelActivity.class).setup().get();
		page(page).findViewById(R.id.tv_open_juvenile_model).performClick();
		enterPin(page, "1234");
		enterPin(page, "4321");
		assertEquals("两次输入的密码不一致，请重新输入", toast());
		assertFalse(AppPreferences.getInstance().isJuvenileModel());
	}

	private LoginActivity typeLogin(String account, String password)
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_iv_agreement_check).performClick();
		((EditText) login.findViewById(R.id.login_et_account)).setText(account);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		return login;
	}

	private AuthenticationActivity fillRealName()
	{
		AuthenticationActivity page = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		((EditText) page.findViewById(R.id.auth_et_name)).setText("张三");
		((EditText) page.findViewById(R.id.auth_et_identity)).setText("110101199001010011");
		page.findViewById(R.id.login_iv_agreement_check).performClick();
		page.findViewById(R.id.tv_affirm_identity).performClick();
		return page;
	}

	/** The page shown in the juvenile screen's container. */
	private static View page(FragmentActivity activity)
	{
		idle(0);
		return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	private static void enterPin(FragmentActivity activity, String pin)
	{
		View page = page(activity);
		((EditText) page.findViewById(R.id.pe_juvenile_pwd_setup)).setText(pin);
		page.findViewById(R.id.tv_open_juvenile_model).performClick();
	}
}
