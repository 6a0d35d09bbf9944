package kr.sylemex.btreader_common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values of the app's default SharedPreferences by key; each write is
 * committed at once, so a helper made right after sees it.
 */
public class BasePreferenceHelper {

    private SharedPreferences _preferences;

    public BasePreferenceHelper(Context context) {
        _preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected boolean get(String key, boolean defaultValue) {
        return _preferences.getBoolean(key, defaultValue);
    }

    protected int get(String key, int defaultValue) {
        return _preferences.getInt(key, defaultValue);
    }

    /**
     * A String never stored reads as null.
     */
    protected String get(String key) {
        return _preferences.getString(key, null);
    }

    protected void put(String key, boolean value) {
        _preferences.edit().putBoolean(key, value).commit();
    }

    protected void put(String key, int value) {
        _preferences.edit().putInt(key, value).commit();
    }

    protected void put(String key, String value) {
        _preferences.edit().putString(key, value).commit();
    }
}
