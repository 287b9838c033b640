/*
 * Stand-in for the push service's SDK (cn.jpush), which no package registry serves. It keeps a
 * registration id for this install and records the alias and tags the app sets; nothing is pushed.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class JPushInterface {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences preferences = preferences(context);
        String id = preferences.getString("RegistrationID", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("RegistrationID", id).apply();
        }
        return id;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        preferences(context).edit().putString("Alias", alias).putStringSet("Tags", new TreeSet<String>(tags)).apply();
        // Calls back at once with 0; the real SDK answers asynchronously.
        if (callback != null) callback.gotResult(0, alias, tags);
    }
}
