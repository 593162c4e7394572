/*
 * Stand-in for the JieLi OTA library's PreferencesHelper (the library can't be had here): the
 * library's own settings, such as "use_custom_reconnect_way".
 */
package com.jieli.jl_bt_ota.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("jl_bt_ota", Context.MODE_PRIVATE);
    }
}
