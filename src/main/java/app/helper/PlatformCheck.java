/*
 * Checks whether the device's API level is at least Marshmallow (23), and isAlwaysSupported
 * returns true unconditionally.
 */
package app.helper;

import android.os.Build;

public abstract class PlatformCheck {

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAlwaysSupported() {
        return true;
    }

}
