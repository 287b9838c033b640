package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.fly.com.flytruckuser.myui.MyFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void loginRefusesBadInputThenLogsInAndFillsTheTabs() {
        start();
        assertNotNull(findText(login().getView(), "用户登录"));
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
        assertEquals(1 + 3, orders.getAdapter().getCount());
        assertTrue(row(orders, 1).contains("PS2016110201"));
        tap("我");
        ListView me = list(activity.currentTab());
        assertTrue(row(me, 0).contains("张伟"));
    }

    @Test
    public void secondStartWithTheSavedTokenIsLoggedIn() {
        startLoggedIn();
        start();
        assertNull(login());
        assertEquals(4, list(activity.currentTab()).getAdapter().getCount());
    }
}
