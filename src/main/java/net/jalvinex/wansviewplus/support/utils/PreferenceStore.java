/*
 * Wraps a private SharedPreferences file with a type-switching writer. put picks the editor method
 * from the value's runtime type and commits asynchronously, and get returns whatever object was
 * stored, leaving the cast to the caller.
 */
package net.jalvinex.wansviewplus.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * A named SharedPreferences file ("ACCOUNT", "APP", ...). Values keep the type they were put
 * with; get returns the stored value, or the default when the key is absent.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    /**
     * The application context is used so the store does not keep a reference to an activity.
     */
    private PreferenceStore(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but Android shares one SharedPreferences instance per name,
     * so wrappers for the same name see the same data.
     */
    public static PreferenceStore getInstance(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    public Object get(String key, Object defaultValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key, so get then returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // Any Set is stored as a string set, so its elements must be Strings.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types, Double and String included, are stored through toString, so a Double
            // 2.5 reads back as the String "2.5".
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
