/*
 * Covers the two order tabs. The default under-way tab and the 已完成 tab list their orders, the done
 * tab loads a second page when scrolled to its end, and a pull refresh goes back to one page of
 * the changed server data. The tests also complete an order from its row and open an order's
 * detail to call a station.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.fly.com.flytruckuser.truckuser.TruckUserOrderDetail;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

    @Test
    public void bothKindsListTheirOrdersPageOnAndRefresh() throws Exception {
        startLoggedIn();
        ListView underWay = list(activity.currentTab());
        // Row 3 of the under-way list is an order that still offers 完成订单.
        assertTrue(row(underWay, 3).contains("PS2016110101"));
        assertTrue(row(underWay, 3).contains("完成订单"));

        tap("已完成");
        ListView done = list(activity.currentTab());
        // The first page holds 10 done orders, and completed orders offer no 完成订单 button.
        assertEquals(1 + 10, done.getAdapter().getCount());
        assertTrue(!row(done, 1).contains("完成订单"));
        done.setSelection(10);
        // Selecting row 10 brings the end of the list into view, which loads the next page and
        // brings the total to 12 orders.
        waitFor(() -> done.getAdapter().getCount() == 1 + 12);
        assertTrue(row(done, 12).contains("PS201610001"));

        // Changing the thirteenth order's Status on the server makes the refreshed first page
        // start with PS2016110101, and the list drops back to 10 orders.
        server.data.getJSONArray("Orders").getJSONObject(12).put("Status", 3);
        done.setSelection(0);
        idle();
        pullToRefresh(done);
        waitFor(() -> done.getAdapter().getCount() == 1 + 10 && row(done, 1).contains("PS2016110101"));
    }

    @Test
    public void completingAnOrderMovesItToDone() {
        startLoggedIn();
        ListView underWay = list(activity.currentTab());
        // performClick returns true only if a click listener ran on the button in row 1's freshly
        // built cell.
        assertTrue(findText(underWay.getAdapter().getView(1, null, underWay), "完成订单").performClick());
        idle();
        assertEquals("订单已完成！", hud());
        // The under-way tab goes from 3 orders to 2, and the completed order becomes the first
        // done order.
        assertEquals(1 + 2, underWay.getAdapter().getCount());
        assertTrue(row(underWay, 1).contains("PS2016110102"));
        tap("已完成");
        assertTrue(row(list(activity.currentTab()), 1).contains("PS2016110201"));
    }

    @Test
    public void orderDetailListsItsStationsAndCallsOne() {
        startLoggedIn();
        ListView underWay = list(activity.currentTab());
        openRow(underWay, 3, TruckUserOrderDetail.class);
        ListView stations = list(top());
        assertEquals(1 + 2, stations.getAdapter().getCount());
        assertTrue(row(stations, 1).contains("东城配送站"));
        assertTrue(row(stations, 1).contains("360 元"));
        // The 联系水站 button in row 2 starts an ACTION_CALL intent to that station's phone number.
        findText(stations.getAdapter().getView(2, null, stations), "联系水站").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110002", call.getDataString());
    }
}
