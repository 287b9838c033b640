/*
 * Keeps the server's RowUser JSON in the private preferences file User and answers login questions
 * from its Token. writeUserDic also copies UserName and Token into Config, and clearUserDic
 * empties only the Token there, so the user name stays for the login form. checkLogin puts the
 * login screen over the app when no Token is stored.
 */
package android.fly.com.flytruckuser.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.user.UserLogin;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.json.JSONObject;

/** The logged-in driver: the server's RowUser, kept until logout or an expired Token. */
public class User {

    /**
     * Static, so every User instance sees a login screen that is already added.
     */
    private static Fragment userLogin = null;

    private final SharedPreferences preferences;
    private final Config config;
    private final MyFunction myFunc = new MyFunction();

    public User(Context context) {
        preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        config = new Config(context);
    }

    private JSONObject rowUser() {
        try {
            // No stored row reads as {}, and a row that fails to parse counts as empty, so the
            // user is treated as logged out.
            return new JSONObject(preferences.getString("RowUser", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public ContentValues detail() {
        return myFunc.jsonObjectToContentValues(rowUser());
    }

    public ContentValues truckuserMoneyArrDetail() {
        // In detail this nested object appears only as its JSON text, so it is flattened on its
        // own here; when absent the result is empty.
        JSONObject moneyArr = rowUser().optJSONObject("TruckUserMoneyArr");
        return myFunc.jsonObjectToContentValues(moneyArr == null ? new JSONObject() : moneyArr);
    }

    public boolean isLogin() {
        return rowUser().optString("Token").length() > 0;
    }

    public void writeUserDic(JSONObject rowUser) {
        preferences.edit().putString("RowUser", rowUser.toString()).apply();
        config.setValue("UserName", rowUser.optString("UserName"));
        config.setValue("Token", rowUser.optString("Token"));
    }

    public void clearUserDic() {
        preferences.edit().remove("RowUser").apply();
        config.setValue("Token", "");
    }

    /** Logged out, shows the login screen over everything, once. */
    public boolean checkLogin(FragmentManager fragmentManager) {
        if (isLogin()) return true;
        // Adding is skipped when the screen from an earlier call is still attached to this manager
        // and not leaving, or when a fragment tagged UserLogin is already there.
        boolean shown = userLogin != null && userLogin.getFragmentManager() == fragmentManager && !userLogin.isRemoving();
        if (!shown && fragmentManager.findFragmentByTag("UserLogin") == null) {
            userLogin = new UserLogin();
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.bottom_enter, R.anim.bottom_exit)
                    .add(R.id.LoginContainer, userLogin, "UserLogin")
                    .commit();
        }
        // Returns false whenever the user is logged out, whether or not a screen was added here.
        return false;
    }
}
