/*
 * Robolectric tests for the registration screen. start builds a fresh RegisterActivity for each
 * test from the app's launcher intent, and stop destroys it. The helpers type into the fields,
 * click, drain the main looper and return the latest toast. The SMS code comes from the last log
 * line under tag SMSSDK, and the captcha answer comes from CodeUtils' shared instance.
 */
package com.zalrivia.ydxiyiji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;

import com.zalrivia.ydxiyiji.utils.CodeUtils;

import java.time.Duration;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Intent launcher;
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity activity;

    @Before
    public void start() {
        // Resolving the launcher intent also checks the manifest, since
        // launcherOpensScreenWithCaptcha asserts that the intent targets RegisterActivity.
        launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalrivia.ydxiyiji");
        // setup() runs create, start and resume, so the views and the first captcha exist before
        // any test begins.
        controller = Robolectric.buildActivity(RegisterActivity.class, launcher).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // backClosesScreenAndStopsService destroys the activity itself, and this guard keeps it
        // from being destroyed twice.
        if (!activity.isDestroyed()) controller.destroy();
    }

    /**
     * idle() runs work that the click posted to the main looper before the toast is read. If the
     * click shows no toast, the result is an earlier toast, or null.
     */
    private String click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes the last four characters of the newest SMSSDK log line, so a line ending ": 0427"
     * yields "0427". This relies on the code being logged last as four zero-padded digits.
     */
    private String askSmsCode(String phone) {
        activity.etPhone.setText(phone);
        click(activity.tvGetCode);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String sent = logs.get(logs.size() - 1).msg;
        return sent.substring(sent.length() - 4);
    }

    private String commit(String imageCode, String smsCode, String pass1, String pass2) {
        activity.etImageCode.setText(imageCode);
        activity.etSmsCode.setText(smsCode);
        activity.etPassword1.setText(pass1);
        activity.etPassword2.setText(pass2);
        return click(activity.tvCommit);
    }

    @Test
    public void launcherOpensScreenWithCaptcha() {
        assertEquals(RegisterActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotNull(activity.tvBack);
        assertNotNull(activity.tvCommit);
        assertNotNull(activity.etPhone);
        assertNotNull(activity.tvGetCode);
        assertNotNull(activity.etPassword1);
        assertNotNull(activity.etPassword2);
        assertNotNull(activity.etImageCode);
        assertNotNull(activity.etSmsCode);
        assertTrue(activity.ivImageCode.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapOnCaptchaDrawsNewCode() {
        String code = CodeUtils.getInstance().getCode();
        Object picture = ((BitmapDrawable) activity.ivImageCode.getDrawable()).getBitmap();
        click(activity.ivImageCode);
        assertNotEquals(code, CodeUtils.getInstance().getCode());
        // assertNotSame compares identity, so the tap must produce a new bitmap object.
        assertNotSame(picture, ((BitmapDrawable) activity.ivImageCode.getDrawable()).getBitmap());
    }

    @Test
    public void smsCodeCountsDownOrShowsServiceError() {
        askSmsCode("13800000000");
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        // Right after sending, the button shows 60 and ignores clicks. Sixty seconds of looper
        // time later, it reads 重新获取 again.
        assertEquals("已发送(60)", activity.tvGetCode.getText().toString());
        assertFalse(activity.tvGetCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", activity.tvGetCode.getText().toString());
        assertTrue(activity.tvGetCode.isClickable());

        // An empty phone fails the SDK's digits-only check, and the test expects that error's
        // detail as the toast.
        activity.etPhone.setText("");
        assertEquals("请填写正确的手机号码", click(activity.tvGetCode));
    }

    @Test
    public void registerSavesUser() throws Exception {
        String smsCode = askSmsCode("13800000001");
        assertEquals("注册成功", commit(CodeUtils.getInstance().getCode(), smsCode, "pw", "pw"));
        // The saved value is "salt:hash" in Base64. The hash is recomputed from "pw" and that salt
        // with PBKDF2-HMAC-SHA1, 10000 rounds and 256 bits.
        String[] saved = activity.getSharedPreferences("users", 0).getString("13800000001", "").split(":");
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                new PBEKeySpec("pw".toCharArray(), Base64.decode(saved[0], 0), 10000, 256)).getEncoded();
        assertEquals(saved[1], Base64.encodeToString(hash, Base64.NO_WRAP));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerChecksInOrder() {
        String image = CodeUtils.getInstance().getCode();
        // No SMS code has been requested yet, so this error wins even though the captcha and
        // passwords are valid.
        assertEquals("请获取手机验证码", commit(image, "1234", "pw", "pw"));
        String smsCode = askSmsCode("13800000002");
        // A wrong captcha is rejected before the SMS code is looked at.
        assertEquals("图形验证码不正确", commit(image + "x", smsCode, "pw", "pw"));
        // Upper-casing the captcha still passes, so the image check ignores case, and the empty
        // SMS field then fails.
        assertEquals("请输入手机验证码", commit(image.toUpperCase(), "", "pw", "pw"));
        assertEquals("请输入密码", commit(image, smsCode, "", ""));
        assertEquals("两次输入的密码不同", commit(image, smsCode, "pw", "pw2"));
        // Picks a four-digit code that cannot equal the real one.
        String wrong = smsCode.equals("0000") ? "1111" : "0000";
        assertEquals("验证码错误", commit(image, wrong, "pw", "pw"));
        // With the phone already saved, the correct SMS code gets past the code check and only the
        // user-exists check fails.
        activity.getSharedPreferences("users", 0).edit().putString("13800000002", "old").commit();
        assertEquals("用户已存在", commit(image, smsCode, "pw", "pw"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesScreenAndStopsService() {
        askSmsCode("13800000003");
        click(activity.tvBack);
        assertTrue(activity.isFinishing());
        controller.destroy();
        // After destroy, the label stays at 已发送(60), so the countdown stopped together with the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("已发送(60)", activity.tvGetCode.getText().toString());
        // Clearing old toasts lets the null check show that a later SDK event reaches no handler
        // of this activity.
        ShadowToast.reset();
        cn.smssdk.SMSSDK.getVerificationCode("86", "13800000003");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
