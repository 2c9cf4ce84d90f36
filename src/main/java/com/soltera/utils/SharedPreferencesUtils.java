package com.soltera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: login data, settings and cached server values.
 */
public class SharedPreferencesUtils {
    private SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String GetString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void KeepString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean GetBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void KeepBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
