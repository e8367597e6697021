// Stand-in for the SharedPrefsGAM library: static reads and writes of the app's SharedPreferences.
package com.tally.librerias.gam.sharedpreferencesgam;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsGAM {

    private static SharedPreferences sharedPreferences;

    /**
     * Call once before any read or write.
     */
    public static void inicioSharedPrefs(Context context) {
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("SharedPrefsGAM", Context.MODE_PRIVATE);
    }

    public static boolean leeSharedBool(String key, boolean valorDefecto) {
        return sharedPreferences.getBoolean(key, valorDefecto);
    }

    public static int leeSharedInt(String key, int valorDefecto) {
        return sharedPreferences.getInt(key, valorDefecto);
    }

    public static String leeSharedString(String key, String valorDefecto) {
        return sharedPreferences.getString(key, valorDefecto);
    }

    /**
     * The write methods return whether the value was stored.
     */
    public static boolean escribeSharedBool(String key, boolean valor) {
        return sharedPreferences.edit().putBoolean(key, valor).commit();
    }

    public static boolean escribeSharedInt(String key, int valor) {
        return sharedPreferences.edit().putInt(key, valor).commit();
    }

    public static boolean escribeSharedString(String key, String valor) {
        return sharedPreferences.edit().putString(key, valor).commit();
    }
}
