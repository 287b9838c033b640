package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void loggedOutStartShowsLoginWhichRefusesEmptyPhone() {
        start();
        assertNotNull(login());
        assertNotNull(findText(login().getView(), "用户登录"));
        tap("登录");
        assertEquals("请输入您的手机号码！", hud());
    }
}
