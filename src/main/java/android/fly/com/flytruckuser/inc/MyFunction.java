/*
 * Collects helpers used across screens: hashing, image and JSON conversions, asset reading, and
 * small list and text utilities. It also keeps static fields holding values read once at startup:
 * MainActivity.onCreate writes screenWidth, latitude and longitude, and they are 0 until then. The
 * image loader is held statically, so every MyFunction instance hands out the same one.
 */
package android.fly.com.flytruckuser.inc;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.imageloader.ImageLoader;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFunction {

    /**
     * In pixels, set from the display metrics when the main activity is created.
     */
    public static int screenWidth = 0;
    public static double latitude = 0;
    public static double longitude = 0;

    /**
     * Created on the first getImageLoader call and reused after that, so its memory cache is
     * shared by all screens.
     */
    private static ImageLoader imageLoader = null;

    public String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text is hashed as UTF-8; each of the 16 digest bytes becomes two lowercase hex
            // digits, masked with 0xff so that a byte of -1 prints as ff rather than a
            // sign-extended value.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wrapped as unchecked because every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    public boolean hasSdcard() {
        // True only for MEDIA_MOUNTED, which means readable and writable; a card mounted read-only
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The bitmap is compressed as JPEG at quality 90, and NO_WRAP keeps the Base64 text on one
        // line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) imageLoader = new ImageLoader();
        return imageLoader;
    }

    /** Calls the object's public method of that name with the view, as the list cells' buttons do. */
    public void callMethod(Object object, String methodName, View view) {
        try {
            object.getClass().getMethod(methodName, View.class).invoke(object, view);
        } catch (Exception e) {
            System.out.println("callMethod " + methodName + ": " + e);
        }
    }

    public int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 3 dip at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean isEnableInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public ContentValues jsonObjectToContentValues(JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            // Integer and Long keep their type, other numbers become double, and null or
            // JSONObject.NULL becomes ""; anything else, nested objects and arrays included, is
            // stored as its text. For example {"Id":5,"Price":1.5,"Mark":null} gives Id as Integer
            // 5, Price as Double 1.5 and Mark as "".
            if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else if (value == null || value == JSONObject.NULL) {
                values.put(key, "");
            } else {
                values.put(key, value.toString());
            }
        }
        return values;
    }

    /** "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd". */
    public String timeToDate(String time) {
        // Only strings longer than 10 characters are cut to their first 10; null and shorter text
        // come back unchanged.
        return time != null && time.length() > 10 ? time.substring(0, 10) : time;
    }

    public String getAsset(Context context, String fileName) throws java.io.IOException {
        // Reads the whole asset as UTF-8; a missing file throws IOException to the caller.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    public ArrayList<String> strArrToList(String[] arr) {
        ArrayList<String> list = new ArrayList<String>();
        for (String item : arr) list.add(item);
        return list;
    }

    public JSONArray listToJSONArr(List<String> list) {
        // Each string becomes one element of the array.
        return new JSONArray(list);
    }

    public String joinArr(List<String> list, String separator) {
        // For example [a, b] with ", " gives "a, b"; an empty list gives "".
        return android.text.TextUtils.join(separator, list);
    }

    public ArrayList<String> jsonArrToList(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<String>();
        // optString turns numbers and other non-string elements into their text.
        for (int i = 0; i < jsonArray.length(); i++) list.add(jsonArray.optString(i));
        return list;
    }

    /** A record's remark, or 无 when it has none. */
    public String getMarkText(String mark) {
        return mark == null || mark.length() == 0 ? "无" : mark;
    }
}
