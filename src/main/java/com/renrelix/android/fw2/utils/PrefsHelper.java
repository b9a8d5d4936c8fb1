/*
 * Reads and writes SharedPreferences through a static helper bound to one file, either the app's
 * default preferences or a named private file. getInstance keeps the current helper while the same
 * name is asked for again and swaps in a new helper when the file changes. currentName records
 * which file the static helper holds. RenrelixApplication must be available before the first call.
 */
package com.renrelix.android.fw2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrelix.android.fw2.utils.app.RenrelixApplication;

/**
 * 配置信息存取帮助类
 */
public class PrefsHelper {
    private static PrefsHelper instance = new PrefsHelper();
    private static String currentName = null;
    private SharedPreferences prefs = null;

    public static PrefsHelper getInstance() {
        return getInstance(null);
    }

    public static PrefsHelper getInstance(String name) {
        if (instance == null) {
            instance = new PrefsHelper();
        }

        boolean needInit = false;
        // The static helper starts with no prefs, so the first call always binds a file, and two
        // empty names also rebind, so each default-file call returns a new helper. For example,
        // "a" then "a" reuse one helper, and a later call with no name binds the default file and
        // clears currentName.
        if (CommonUtils.isNull(instance.prefs) || (CommonUtils.isEmpty(name) && CommonUtils.isEmpty(currentName))) {
            needInit = true;
        } else if (CommonUtils.stringEquals(name, currentName, true)) {
            // do nothing.
        } else {
            // Reached when the trimmed names differ, as with "a" after "b"; "a " after "a" does
            // not get here and keeps the "a" helper.
            needInit = true;
        }

        if (needInit) {
            instance = new PrefsHelper(); // a helper handed out before keeps its own file
            if (CommonUtils.isEmpty(name)) {
                instance.prefs = PreferenceManager.getDefaultSharedPreferences(RenrelixApplication.getInstance());
                currentName = null;
            } else {
                instance.prefs = RenrelixApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
                currentName = name;
            }
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and its success result is ignored; each put method edits and
        // commits a single key.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
