/*
 * Reads and writes boolean flags in one private SharedPreferences file, where a missing key reads
 * as false. commit writes synchronously, so putPrefBoolean returns only after the write has
 * finished.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsHelper {

    public static boolean getPrefBoolean(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("Zalderen", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }
    
    public static void putPrefBoolean(Context context, String key, boolean value){
        SharedPreferences prefs = context.getSharedPreferences("Zalderen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
