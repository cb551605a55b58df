/*
 * Makes a random four-character code from digits and both letter cases, then draws it in bold
 * black on a light-gray 200x70 bitmap. The last code drawn stays in the shared instance so that a
 * later check can read it through getCode.
 */
package com.zalrivia.ydxiyiji.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: 随机生成4位数字字母, 并画成图片
 */
public class CodeUtils {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static CodeUtils codeUtils;

    private final Random random = new Random();
    private String code;

    /**
     * Builds one shared instance on first use, so every caller sees the same last code.
     */
    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each of the 62 characters is equally likely at every position.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(200, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setFakeBoldText(true);
        canvas.drawText(code, 24, 52, paint);
        return bitmap;
    }

    /**
     * Null until createBitmap has run once.
     */
    public String getCode() {
        return code;
    }
}
