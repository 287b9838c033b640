/*
 * Logs in, opens the complaint screen from row 7 of the 我 tab, and checks that a complaint is
 * refused without a respondent and then without content. It then submits a full complaint with a
 * chosen kind and reads the reply list, where the new, unanswered complaint is row 1 and an
 * answered one follows at row 2.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.truckuser.TruckUserComplain;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComplainTest extends AppTest {

    @Test
    public void complaintIsRefusedUntilCompleteThenListedWithTheAnsweredOne() {
        startLoggedIn();
        tap("我");
        MyFragment complain = openRow(list(activity.currentTab()), 7, TruckUserComplain.class);
        tap("提交");
        assertEquals("请输入投诉对象！", hud());
        type(complain, R.id.Respondent, "北苑配送站");
        tap("提交");
        assertEquals("请输入投诉内容！", hud());

        tap("片区经理");
        // The chosen kind, 财务结算, is the first text of the listed complaint.
        tap("财务结算");
        type(complain, R.id.Content, "运费到账晚了三天");
        tap("提交");
        assertEquals("投诉已提交，我们会尽快处理！", hud());
        tap("我的回复");
        ListView complaints = list(complain);
        assertEquals(1 + 2, complaints.getAdapter().getCount());
        // The complainant shown is the logged-in user's name, the same name the 我 tab's row 0
        // shows in StartTest.
        assertTrue(row(complaints, 1).contains("财务结算|投诉对象|北苑配送站|内容|运费到账晚了三天|投诉人|张伟|"));
        assertTrue(row(complaints, 1).contains("尚未回复"));
        assertTrue(row(complaints, 2).contains("回复|已调整装车顺序，谢谢反馈。|"));
    }
}
