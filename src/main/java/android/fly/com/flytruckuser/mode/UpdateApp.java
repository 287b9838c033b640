/*
 * Checks for a newer app version: checkUpdate sends the installed version name to the version
 * script, and ApiRequest calls checkUpdateCall by name, on its own thread, with the reply. The
 * callback posts to the main thread and then either offers a dialog whose confirm button opens the
 * download address or, when showTip was requested, says the app is current. The context must be
 * the MainActivity, whose dropHUD shows every message.
 */
package android.fly.com.flytruckuser.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flytruckuser.MainActivity;
import android.fly.com.flytruckuser.inc.ApiRequest;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myview.DropHUD;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Asks the API host for the newest version and offers its download when it is newer than this one. */
public class UpdateApp {

    private final Context myContext;
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * Passes this object as owner, so checkUpdateCall must stay public and take (ContentValues,
     * String).
     */
    private final ApiRequest apiRequest = new ApiRequest(this);
    /**
     * Set by each checkUpdate and read when its reply arrives; a second check made before that
     * reply replaces it.
     */
    private boolean showTip = false;

    public UpdateApp(Context context) {
        this.myContext = context;
    }

    private String versionName() {
        try {
            return myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed lookup reports 0, so any server version with a positive part counts as
            // newer.
            return "0";
        }
    }

    public void checkUpdate(boolean showTip) {
        this.showTip = showTip;
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://api.main-host.example/");
        requestDataDic.put("LessUrl", "https://api.backup-host.example/");
        requestDataDic.put("ScriptPath", "api/app/Version.php");
        requestDataDic.put("Version", versionName());
        apiRequest.get(requestDataDic, "checkUpdateCall");
    }

    public void checkUpdateCall(ContentValues requestDataDic, final String returnText) {
        // This runs on the request thread, so the dialog and messages are shown from the main
        // looper.
        myHandler.post(new Runnable() {
            public void run() {
                DropHUD dropHUD = ((MainActivity) myContext).dropHUD;
                try {
                    // An empty reply means both hosts failed.
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(returnText);
                    final String version = jsonObject.optString("Version");
                    // Result must be 1 and the version strictly newer; a missing Result throws
                    // and, like bad JSON, leads to the network-failure message.
                    if (jsonObject.getInt("Result") == 1 && isNewer(version, versionName())) {
                        new MyDialog.Builder(myContext)
                                .setTitle("发现新版本 " + version)
                                .setMessage(jsonObject.optString("Info"))
                                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The Url goes through hostUrl, so a redirected host also
                                        // serves the download.
                                        myContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(ApiRequest.hostUrl(jsonObject.optString("Url")))));
                                    }
                                })
                                .create().show();
                    } else if (showTip) {
                        // Without showTip, an up-to-date result stays silent.
                        dropHUD.showSuccessText("当前已是最新版本！");
                    }
                } catch (Exception e) {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    /** Compares dotted version numbers part by part. */
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0: 1.10 against 1.9 is newer because 10 > 9, while 1.2
            // against 1.2.0 is not. A part that is not a number throws NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
