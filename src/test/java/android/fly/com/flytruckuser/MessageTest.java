/*
 * Tests the message list opened from row 3 of the 我 tab: its rows and their handled state, each
 * message's HTML page, single and multiple choice replies, the prompt before leaving an unanswered
 * message, the unhandled count on the 我 tab, and how links in a page are handled. openMessages
 * must run first, because it sets the messages field that the other helpers use.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.truckuser.TruckUserMessage;
import android.fly.com.flytruckuser.truckuser.TruckUserMessageShow;
import android.fly.com.flytruckuser.truckuser.TruckUserMoneyIndex;
import android.fly.com.flytruckuser.truckuser.TruckUserOrderDetail;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTest {

    /**
     * The message list screen that openMessages sets.
     */
    private MyFragment messages;

    private void openMessages() {
        tap("我");
        messages = openRow(list(activity.currentTab()), 3, TruckUserMessage.class);
    }

    /** Opens the message in that row and lets its page load as the WebView would. */
    private WebView openMessage(int row) {
        openRow(list(messages), row, TruckUserMessageShow.class);
        ViewGroup pages = (ViewGroup) top().getView().findViewById(R.id.PageScrollView);
        // The page's WebView is the first child of the first page in the PageScrollView.
        WebView page = (WebView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        // Robolectric's WebView loads nothing, so calling onProgressChanged with 100 makes the
        // screen act as if loading had finished.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        return page;
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void messagesAreListedReadAndAnswered() {
        startLoggedIn();
        openMessages();
        ListView list = list(messages);
        // This list has no leading row: four messages at positions 0 to 3.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(list, 3).contains("十月运费结算说明|发布日期：2016-10-31|处理：已处理|"));
        assertTrue(row(list, 0).contains("处理：未处理"));

        WebView page = openMessage(1);
        // This is the HTML the screen built for the message: its title, its text and the content
        // style.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div id=\"Title\">本周安全培训时间确认</div>") && html.contains("请选择您方便参加培训的时间"));
        assertTrue(html.contains("#Content{font-size:16px; line-height:26px;}"));
        tap("返回");
        // Leaving a message that asks for a reply, before answering it, brings up a confirmation.
        // The next tap finds 回复 in that dialog.
        assertNotNull(findText(screen(), "您尚未回复该消息，确认返回吗？"));
        tap("回复");
        assertNotNull(findText(top().getView(), "周一上午"));
        tap("周一上午");
        // Only the last choice, 周三下午, is kept, as the reply checked below shows.
        tap("周三下午");
        type(top(), R.id.Content, "准时参加");
        tap("提交回复");
        tap("确定");
        assertEquals("回复成功！", hud());
        assertEquals("周三下午", text(R.id.ReplyAskChoose));
        assertEquals("准时参加", text(R.id.Reply));
        tap("返回");
        assertNull(findText(screen(), "您尚未回复该消息，确认返回吗？"));

        openMessage(2);
        tap("消息回复");
        // This message takes several choices from a picker, and the chosen ones are joined with
        // "，".
        tap("请选择");
        tap("更换机油");
        tap("刹车检查");
        tap("确定");
        tap("提交回复");
        tap("确定");
        assertEquals("更换机油，刹车检查", text(R.id.ReplyAskChoose));
        tap("返回");
        // The list row updates without a refresh.
        assertTrue(row(list, 2).contains("处理：已处理"));
        tap("返回");
        // 1 is the number of messages still unhandled, which is only row 0 at this point.
        assertTrue(row(list(activity.currentTab()), 3).contains("我的消息|1|"));
    }

    @Test
    public void leavingAMessageThatAsksNothingAnswersIt() {
        startLoggedIn();
        openMessages();
        openMessage(0);
        tap("返回");
        ListView list = list(messages);
        // A message that asks nothing is counted as handled once it is left.
        assertTrue(row(list, 0).contains("处理：已处理"));
        tap("返回");
        ListView me = list(activity.currentTab());
        pullToRefresh(me);
        idle();
        // After a pull refresh, the 我 tab counts the two messages still unhandled.
        assertTrue(row(me, 3).contains("我的消息|2|"));
    }

    @Test
    public void linksOpenTheirScreenOrTheBrowser() {
        startLoggedIn();
        openMessages();
        WebView page = openMessage(0);
        // A link to the app's own host with a Fragment parameter opens that screen in the app,
        // passing the other parameters, here the order id.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://api.main-host.example/app?Fragment=TruckUserOrderDetail&TruckUserOrderID=101");
        idle();
        assertTrue(top() instanceof TruckUserOrderDetail);
        assertTrue(row(list(top()), 1).contains("东城配送站"));
        tap("返回");

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/news.html");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A link to any other host opens the browser through an ACTION_VIEW intent with the same
        // address.
        assertEquals("http://www.example.com/news.html", browser.getDataString());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.main-host.example/app?Fragment=TruckUserMoneyIndex");
        idle();
        // When the Fragment is a tab, the pushed screens are cleared, so top() is null, and that
        // tab is shown.
        assertNull(top());
        assertTrue(activity.currentTab() instanceof TruckUserMoneyIndex);
    }
}
