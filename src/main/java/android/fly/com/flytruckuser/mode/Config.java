/*
 * Reads and writes the app's settings in the private preferences file Config; detail returns all
 * three at once, with defaults of "" and 16 when they are unset.
 */
package android.fly.com.flytruckuser.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: the last UserName and Token (login prefill and auto-login) and the message FontSize. */
public class Config {

    private final SharedPreferences preferences;

    public Config(Context context) {
        preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    public ContentValues detail() {
        ContentValues values = new ContentValues();
        values.put("UserName", preferences.getString("UserName", ""));
        values.put("Token", preferences.getString("Token", ""));
        values.put("FontSize", preferences.getInt("FontSize", 16));
        return values;
    }

    public void setValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background; only strings are
        // written here, while detail reads FontSize with getInt.
        preferences.edit().putString(key, value).apply();
    }
}
