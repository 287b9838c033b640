/*
 * Robolectric tests of the driver's own tab. Each test starts logged in, opens that tab through
 * me() and reaches its rows by their position in the list, tapping labels and reading the hud text
 * or the views shown. Some tests edit server.data directly, then check that a refresh or a
 * repeated tap shows the change. The gallery, crop and download intents are read from the
 * activity's shadow, and results are fed back through it in place of other apps.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.fly.com.flytruckuser.article.ArticleHelp;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myui.RoundImageView;
import android.fly.com.flytruckuser.user.UserIndex;
import android.fly.com.flytruckuser.user.UserPassword;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends AppTest {

    /**
     * Opens the tab by its label and returns that tab's list. The tests use rows 5, 6, 8, 9 and 11
     * for password, help, update, about and log out, so changing the row order breaks them.
     */
    private ListView me() {
        tap("我");
        return list(activity.currentTab());
    }

    @Test
    public void meShowsTheDriverMaskedAndRefreshes() throws Exception {
        startLoggedIn();
        ListView me = me();
        // The phone and ID numbers must appear masked; row 1 is not checked.
        assertTrue(row(me, 0).contains("张伟|138****8001|清泉水业 - 东城线|"));
        assertTrue(row(me, 2).contains("身份证号|1101011980******34|"));
        assertTrue(row(me, 3).contains("我的消息|3|"));
        // Edits the first user in the server's data, so only a refresh can bring the new line
        // name; waitFor lets the reply arrive before the row is read again.
        server.data.getJSONArray("Users").getJSONObject(0).put("TransLineName", "南城线");
        pullToRefresh(me);
        waitFor(() -> row(me, 0).contains("清泉水业 - 南城线"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAPhotoUploadsItAndShowsIt() {
        startLoggedIn();
        me();
        tap("更换头像");
        tap("从相册选择");
        // Each intent started for a result is taken from the shadow in the order the app starts it
        // and answered with receiveResult: first the gallery pick, then the crop.
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowActivity.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowActivity.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A 300x300 bitmap filled with red comes back as the crop's "data" extra.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowActivity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        idle();
        RoundImageView shown = (RoundImageView) activity.currentTab().getView().findViewById(R.id.CellUserPhotoImage);
        Bitmap loaded = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(300, loaded.getWidth());
        // Samples the centre pixel with slack (red above 200, green below 60) rather than exact
        // values, so small colour changes along the way still pass.
        assertTrue(Color.red(loaded.getPixel(150, 150)) > 200 && Color.green(loaded.getPixel(150, 150)) < 60);
    }

    @Test
    public void passwordChangeRefusesBadInputAndChangesTheLogin() {
        startLoggedIn();
        MyFragment password = openRow(me(), 5, UserPassword.class);
        // Each row holds the old, new and repeated password plus the expected message. They run in
        // order on the same form, retyping all three fields each time. Only the last row has
        // otherwise valid input with a wrong current password.
        String[][] refusals = {
            {"", "", "", "请输入当前正在使用的密码！"}, {PASSWORD, "", "", "请输入新的密码！"},
            {PASSWORD, "12345", "", "密码长度不能少于6位！"}, {PASSWORD, "abcdef", "", "请再次输入新密码！"},
            {PASSWORD, "abcdef", "abcdeg", "两次输入的密码不一致！"}, {"111111", "abcdef", "abcdef", "当前密码错误！"}};
        for (String[] refusal : refusals) {
            type(password, R.id.PasswordOld, refusal[0]);
            type(password, R.id.PasswordNew, refusal[1]);
            type(password, R.id.PasswordRe, refusal[2]);
            tap("确认修改");
            assertEquals(refusal[3], hud());
        }
        type(password, R.id.PasswordOld, PASSWORD);
        type(password, R.id.PasswordNew, "abcdef");
        type(password, R.id.PasswordRe, "abcdef");
        tap("确认修改");
        assertEquals("密码修改成功！", hud());

        // Logging in again proves the change reached the server: the old password is now refused,
        // and the new one makes the login screen go away.
        tap("返回");
        logOut();
        logIn(PHONE, PASSWORD);
        assertEquals("手机号码或密码错误！", hud());
        logIn(PHONE, "abcdef");
        waitFor(() -> login() == null);
    }

    @Test
    public void helpAndAboutOpenAndGoBack() {
        startLoggedIn();
        openRow(me(), 6, ArticleHelp.class);
        WebView help = (WebView) top().getView().findViewById(R.id.WebView);
        assertEquals("file:///android_asset/Doc/Help.html", shadowOf(help).getLastLoadedUrl());
        tap("返回");
        assertNull(top());
        assertTrue(activity.currentTab() instanceof UserIndex && activity.currentTab().isTrueVisible());

        // Row 9 is tapped on the tab's list directly; the about page must show the version text,
        // and the system back press must close it.
        list(activity.currentTab()).performItemClick(null, 9, 9);
        idle();
        assertNotNull(findText(top().getView(), "版本 1.1"));
        activity.onBackPressed();
        idle();
        assertNull(top());
    }

    @Test
    public void updateOffersANewerVersionOrSaysItIsTheNewest() throws Exception {
        startLoggedIn();
        // Row 8 asks for the version. With the server's version unchanged the app says it is the
        // newest; after the server's version is raised to 1.2, the same row offers the update.
        me().performItemClick(null, 8, 8);
        idle();
        assertEquals("当前已是最新版本！", hud());
        server.data.getJSONObject("App").put("Version", "1.2");
        list(activity.currentTab()).performItemClick(null, 8, 8);
        idle();
        assertNotNull(findText(screen(), "发现新版本 1.2"));
        tap("立即更新");
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download must open as a VIEW intent under the API address taken from the
        // flytruckuser.api system property.
        assertTrue(download.getDataString().startsWith(System.getProperty("flytruckuser.api") + "/download/"));
    }

    /**
     * Row 11 logs out after the confirm button in the dialog is tapped.
     */
    private void logOut() {
        me().performItemClick(null, 11, 11);
        tap("确定");
    }

    @Test
    public void logOutShowsTheLoginAndEmptiesTheTabs() throws Exception {
        startLoggedIn();
        logOut();
        assertNotNull(login());
        // After log out, the current tab's list must have no rows at all.
        assertEquals(0, list(activity.currentTab()).getAdapter().getCount());
        logIn("13800138002", PASSWORD);
        waitFor(() -> login() == null);
        idle();
        assertTrue(row(list(activity.currentTab()), 0).contains("李强"));
        tap("订单");
        ListView orders = list(activity.currentTab());
        // The second driver's orders tab must hold two entries, with the order number at position
        // 1.
        assertEquals(1 + 1, orders.getAdapter().getCount());
        assertTrue(row(orders, 1).contains("PS2016110103"));
    }
}
