/*
 * Runs a phone-number registration screen. The user fetches an SMS code, enters a graphic code, a
 * password twice and the SMS code, and on commit the inputs are checked locally before the SMS
 * code is submitted to SMSSDK. eventHandler turns SMSSDK results into what codes 0, 1 or 2 for
 * handler, so a success either starts the countdown or creates the user, and a failure shows a
 * toast. Users are kept in the "users" preferences, keyed by phone number, with a salted PBKDF2
 * value.
 */
package com.zalrivia.ydxiyiji.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zalrivia.ydxiyiji.R;
import com.zalrivia.ydxiyiji.app.BaseActivity;
import com.zalrivia.ydxiyiji.utils.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class RegisterActivity extends BaseActivity {

    @InjectView(R.id.tv_back)
    TextView tvBack;
    @InjectView(R.id.tv_commit)
    TextView tvCommit;
    @InjectView(R.id.et_phone)
    EditText etPhone;
    @InjectView(R.id.tv_getCode)
    TextView tvGetCode;
    @InjectView(R.id.et_password1)
    EditText etPassword1;
    @InjectView(R.id.et_password2)
    EditText etPassword2;
    @InjectView(R.id.et_imageCode)
    EditText etImageCode;
    @InjectView(R.id.iv_imageCode)
    ImageView ivImageCode;
    @InjectView(R.id.et_smsCode)
    EditText etSmsCode;


    private Context context;
    /**
     * Seconds left in the resend countdown; it starts at 60 and is reset to 60 when the countdown
     * ends.
     */
    private int time;
    /**
     * Set true once an SMS code has been sent successfully and never cleared; checkInfo refuses to
     * submit until it is true.
     */
    private boolean getCode;
    private Runnable runnable;
    private EventHandler eventHandler;
    private Handler handler;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and cancels any pending countdown tick, so no
        // tick runs after the activity is gone.
        SMSSDK.unregisterEventHandler(eventHandler);
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);

        initData();

        //初始化SDK(短信接口)
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // eventHandler is built in initData above, so registration has to come after that call.
        SMSSDK.registerEventHandler(eventHandler);

        initView();
    }

    @Override
    protected void initData() {
        super.initData();

        context = this;
        time = 60;
        getCode = false;

        // Each tick shows the remaining seconds, decrements time and schedules itself one second
        // later. On the 60th tick, which shows 1, time reaches 0, so the button is made clickable
        // with the retry text, time goes back to 60, and removeCallbacks cancels the tick just
        // scheduled.
        runnable = new Runnable() {
            @Override
            public void run() {
                tvGetCode.setText("已发送(" + time + ")");
                time--;
                handler.postDelayed(this, 1000);
                if (time <= 0) {
                    tvGetCode.setText("重新获取");
                    tvGetCode.setClickable(true);
                    time = 60;
                    handler.removeCallbacks(this);
                }
            }
        };

        eventHandler = new EventHandler() {

            // Only RESULT_COMPLETE counts as success; any other result treats data as a Throwable
            // whose message may hold a JSON error with detail and status fields.
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码成功
                        handler.sendEmptyMessage(0);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码成功
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    try {
                        JSONObject obj = new JSONObject(throwable.getMessage());
                        String des = obj.optString("detail");//错误描述
                        int status = obj.optInt("status");//错误代码
                        // A JSON error with status 0 or an empty detail sends no message, so the
                        // user sees nothing.
                        if (status > 0 && !TextUtils.isEmpty(des)) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = des;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A message that is not JSON is shown to the user as it stands.
                        handler.sendMessage(handler.obtainMessage(2, throwable.getMessage()));
                    }
                }
            }
        };

        // Created with no Looper, so it belongs to the thread running initData (the UI thread
        // here), and all toasts and view updates for SMS results run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        createUser();
                        break;
                    case 1:
                        Toast.makeText(context, "发送验证码成功", Toast.LENGTH_SHORT).show();
                        tvGetCode.setClickable(false);
                        getCode = true;
                        // Starts the countdown at once; the button stays unclickable until
                        // runnable ends the countdown.
                        handler.post(runnable);
                        break;
                    case 2:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    @Override
    protected void initView() {
        super.initView();
        ivImageCode.setImageBitmap(CodeUtils.getInstance().createBitmap());
    }

    @OnClick({R.id.iv_imageCode, R.id.tv_getCode, R.id.tv_back, R.id.tv_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_imageCode:
                ivImageCode.setImageBitmap(CodeUtils.getInstance().createBitmap());
                break;
            case R.id.tv_getCode:
                // Requests a code for the phone field as typed, with country code 86; nothing
                // checks the number first, and any error returns through eventHandler as message
                // 2.
                SMSSDK.getVerificationCode("86", etPhone.getText().toString());
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_commit:
                checkInfo();
                break;
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and stops. Only when
     * all pass is the SMS code submitted, and createUser runs later, when SMSSDK reports the
     * submit as complete.
     */
    private void checkInfo() {
        String phone = etPhone.getText().toString();
        String pass1 = etPassword1.getText().toString();
        String pass2 = etPassword2.getText().toString();
        String imageCode = etImageCode.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        if (!getCode) {
            Toast.makeText(context, "请获取手机验证码", Toast.LENGTH_SHORT).show();
        } else if (!imageCode.toLowerCase().equals(CodeUtils.getInstance().getCode().toLowerCase())) {
            Toast.makeText(context, "图形验证码不正确", Toast.LENGTH_SHORT).show();
        } else if (smsCode.equals("")) {
            Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pass1)) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!pass1.equals(pass2)) {
            Toast.makeText(context, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
        } else {
            SMSSDK.submitVerificationCode("86", phone, smsCode);
        }
    }

    private void createUser() {
        String phone = etPhone.getText().toString();
        String passWord = etPassword1.getText().toString();
        SharedPreferences sharedPreferences = getSharedPreferences("users", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A phone number already present as a key is rejected without overwriting its stored
        // value, and the screen stays open.
        if (sharedPreferences.contains(phone)) {
            Toast.makeText(this, "用户已存在", Toast.LENGTH_SHORT).show();
        } else {
            editor.putString(phone, hashPassword(passWord));
            // commit writes synchronously, so the user is stored before finish closes the screen.
            editor.commit();
            Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    //密码不存明文: 存 PBKDF2 的 "Base64(盐):Base64(哈希)"
    private static String hashPassword(String passWord) {
        // The salt is 16 random bytes, and the hash is 256 bits (32 bytes) from 10000 iterations.
        // NO_WRAP Base64 turns these into 24 and 44 characters, so each stored value is 69
        // characters long.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(passWord.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns a missing algorithm or a rejected key spec into an unchecked exception, which
            // createUser does not catch.
            throw new IllegalStateException(e);
        }
    }

}
