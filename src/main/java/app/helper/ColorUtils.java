/*
 * Groups static helpers for hex and MAC-address formatting of byte arrays, dp-to-pixel conversion,
 * switchable logging, and clearing InputMethodManager references to an activity. Logging stays off
 * until setDebugEnabled(true) is called. Every log line goes out under the fixed tag field, with
 * the caller's tag folded into the message text.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public abstract class ColorUtils {

    private static String tag = "apps";
    /**
     * Shared by all the log methods and false at start, so nothing is logged until it is switched
     * on.
     */
    private static boolean debugEnabled = false;

    /**
     * A null array, or one of any length other than six bytes, gives null. The bytes 0x0A, 0x1B,
     * 0x2C, 0x3D, 0x4E, 0x5F become "0A:1B:2C:3D:4E:5F", because the blanks in the spaced hex form
     * are turned into colons.
     */
    public static String formatMacAddress(byte[] macAddress){
        if (macAddress == null) return null;

        int length = 6;
        if (macAddress.length != length) return null;

        String hex = bytesToHex(macAddress, true);
        return hex.replace(" ", ":").toUpperCase();
    }

    public static String bytesToHex(byte[] b, boolean hasBlanks) {
        StringBuilder sb = new StringBuilder("");
        for (byte value : b) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it formats as "ff"
            // and not as a sign-extended value. A single digit gets a leading zero, so 10 becomes
            // "0a".
            String hex = Integer.toHexString(value & 0xff);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
            if (hasBlanks) {
                sb.append(" ");
            }
        }
        // The trim drops the blank after the last byte, so {0x0A, 0xFF} with blanks gives "0A FF".
        // An empty array gives "".
        return sb.toString().toUpperCase().trim();
    }

    public static void logDebug(String msg){
        ColorUtils.logDebug(tag, msg);
    }

    public static void logDebug(String tag, String msg){
        if (!debugEnabled) return;

        // The log tag is always the class field, and the argument tag only prefixes the message,
        // as in "BLE : connected".
        Log.d(ColorUtils.tag, tag + " : " + msg);
    }

    public static int dpToPx(Context context, int dp){
        Resources resources = context.getResources();
        // The float result is truncated: 10 dp at density 2.625 gives 26.25 and returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics());
    }

    public static void logError(String msg){
        ColorUtils.logError(tag, msg);
    }

    public static void logError(String tag, String msg){
        if (!debugEnabled) return;

        Log.e(ColorUtils.tag, tag + " : " + msg);
    }

    /**
     * Uses reflection to clear the manager's current root view, next served view and served view
     * wherever they belong to the given activity. All three fields are looked up before anything
     * is cleared. If any of them is absent, nothing is cleared and the exception is only printed.
     */
    public static void fixInputMethodLeak(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            Field field_curRootView = InputMethodManager.class.getDeclaredField("mCurRootView");
            Field field_mNextServedView = InputMethodManager.class.getDeclaredField("mNextServedView");
            Field field_mServedView = InputMethodManager.class.getDeclaredField("mServedView");
            field_curRootView.setAccessible(true);
            field_mNextServedView.setAccessible(true);
            field_mServedView.setAccessible(true);

            Object obj_curRootView = field_curRootView.get(imm);
            if (obj_curRootView != null && ((View) obj_curRootView).getContext() == activity) {
                field_curRootView.set(imm, null);
            }
            Object obj_mNextServedView = field_mNextServedView.get(imm);
            if (obj_mNextServedView != null && activity == ((View) obj_mNextServedView).getContext()) {
                field_mNextServedView.set(imm, null);
            }
            Object obj_mServedView = field_mServedView.get(imm);
            if (obj_mServedView != null && activity == ((View) obj_mServedView).getContext()) {
                field_mServedView.set(imm, null);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param enabled use this method to set debug mode,
     *                if enabled, then will output the log message,
     *                if false, then no log will be output.
     */
    public static void setDebugEnabled(boolean enabled){
        debugEnabled = enabled;
    }

    public static void logWarning(String msg){
        ColorUtils.logWarning(tag, msg);
    }

    public static void logWarning(String tag, String msg){
        if (!debugEnabled) return;

        Log.w(ColorUtils.tag, tag + " : " + msg);
    }

}
