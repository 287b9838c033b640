/*
 * Covers the login screen and the session. Login input is refused in a fixed order before a good
 * login fills the order and 我 tabs. A second start reuses the saved token and skips login. An
 * unreachable host shows a network error, and a token the server no longer knows brings the login
 * screen back with the phone number filled in.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.fly.com.flytruckuser.inc.ApiRequest;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void loginRefusesBadInputThenLogsInAndFillsTheTabs() {
        start();
        assertNotNull(findText(login().getView(), "用户登录"));
        // The checks run in this order: empty phone, empty password, a 10-digit phone, then a
        // wrong password. Each failure leaves the login screen in place.
        tap("登录");
        assertEquals("请输入您的手机号码！", hud());
        logIn(PHONE, "");
        assertEquals("请输入您的登录密码！", hud());
        logIn("1380013800", PASSWORD);
        assertEquals("手机号码不正确，请检查！", hud());
        logIn(PHONE, "654321");
        assertEquals("手机号码或密码错误！", hud());
        assertNotNull(login());

        logIn(PHONE, PASSWORD);
        waitFor(() -> login() == null);
        idle();
        ListView orders = list(activity.currentTab());
        // The under-way tab lists 3 orders after the leading row.
        assertEquals(1 + 3, orders.getAdapter().getCount());
        assertTrue(row(orders, 1).contains("PS2016110201"));
        tap("我");
        ListView me = list(activity.currentTab());
        assertTrue(row(me, 0).contains("张伟"));
    }

    @Test
    public void secondStartWithTheSavedTokenIsLoggedIn() {
        startLoggedIn();
        // start() builds a new activity. The token saved by the first login lets it skip the login
        // screen and load the same four rows.
        start();
        assertNull(login());
        assertEquals(4, list(activity.currentTab()).getAdapter().getCount());
    }

    @Test
    public void expiredTokenBringsBackTheLoginAndNoAnswerSaysSo() throws Exception {
        startLoggedIn();
        ListView orders = list(activity.currentTab());
        String host = System.getProperty(ApiRequest.HOST_PROPERTY);
        // Nothing answers on port 1, so the refresh fails with the network error.
        System.setProperty(ApiRequest.HOST_PROPERTY, "http://127.0.0.1:1");
        pullToRefresh(orders);
        idle();
        assertEquals("网络连接失败，请稍后再试！", hud());

        System.setProperty(ApiRequest.HOST_PROPERTY, host);
        // With the server's token changed, the saved token is refused, the login screen returns,
        // and the phone field is already filled in.
        server.data.getJSONArray("Users").getJSONObject(0).put("Token", "another");
        pullToRefresh(orders);
        idle();
        assertNotNull(login());
        assertEquals(PHONE, ((TextView) login().getView().findViewById(R.id.UserName)).getText().toString());
    }
}
