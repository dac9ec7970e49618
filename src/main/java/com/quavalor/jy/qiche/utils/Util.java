/*
 * Static helpers with no mutable state of their own: fixed date formats, phone and email checks,
 * short toasts, number and substring formatting, dp-to-pixel conversion and cropping a bitmap to a
 * circle. None of the methods call each other.
 */
package com.quavalor.jy.qiche.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class Util {

    // 服务器的时间格式
    public static final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    // 会话列表：当天显示时间，更早显示日期
    public static final SimpleDateFormat timeFormat2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd", Locale.CHINA);

    /**
     * Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. "13912345678"
     * passes, and "12912345678" fails on its second digit.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 手机号：11 位，1 开头
     */
    public static boolean checkPhoneNumberValid(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean checkEmailValid(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 按 pattern 格式化数字，如 formatDecimal("0.00", 12.5) 得 "12.50"
     */
    public static String formatDecimal(String pattern, double value) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.CHINA)).format(value);
    }

    /**
     * 截取 str 中 end 之前的部分，如 subStr("12000km", "k") 得 "12000"；没有 end 时原样返回
     */
    public static String subStr(String str, String end) {
        // Only the first occurrence counts, so subStr("1k2k", "k") gives "1". An empty end matches
        // at index 0 and yields "".
        int index = str.indexOf(end);
        return index < 0 ? str : str.substring(0, index);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 取图片中间的正方形，裁成圆形
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Crops the centered square: a 300x200 bitmap gives size 200, left 50, top 0.
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(new RectF(dst), paint);
        // The oval drawn first acts as a mask. SRC_IN keeps bitmap pixels only where the oval has
        // alpha, and the ARGB_8888 output leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
