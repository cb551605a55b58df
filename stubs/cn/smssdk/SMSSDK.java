// Stand-in for the outside SMS verification SDK (cn.smssdk), which no registry serves: it makes a
// random code for a phone, "sends" it to the Android log (tag SMSSDK), and checks what is submitted.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    /**
     * The body is empty here, so the key and secret are ignored, whereas the real SDK uses them to
     * set itself up.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (!phone.matches("\\d+")) {
            answer(EVENT_GET_VERIFICATION_CODE, 603, "请填写正确的手机号码");
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(country + " " + phone, code);
        Log.i("SMSSDK", "+" + country + " " + phone + ": " + code);
        answer(EVENT_GET_VERIFICATION_CODE, 0, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (code.equals(codes.get(country + " " + phone))) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, 0, null);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, 468, "验证码错误");
        }
    }

    private static void answer(int event, int status, String detail) {
        int result = status == 0 ? RESULT_COMPLETE : RESULT_ERROR;
        Object data = status == 0 ? null : new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
        // Handlers are called at once on the caller's thread, whereas the real SDK answers later
        // from a background thread.
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
