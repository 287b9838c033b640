/*
 * Robolectric tests that log in and drive the account tab against the local API server, reading
 * what the app shows through the HUD text and list rows. They cover the balance, recharge and
 * refresh, the fund records and their kinds, withdrawals, transfers to another driver, and the
 * bank card. Some tests edit server.data partway through, so the app's next request returns the
 * new values. In these lists the first record is read at row 1, so a count of 1 + n means n
 * records.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.truckuser.TruckUserBankSetting;
import android.fly.com.flytruckuser.truckuser.TruckUserCash;
import android.fly.com.flytruckuser.truckuser.TruckUserMoneyList;
import android.fly.com.flytruckuser.truckuser.TruckUserSearchToUser;
import android.fly.com.flytruckuser.truckuser.TruckUserTransfer;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Taps the 账户 tab first, so currentTab() returns the account screen by the time its list is
     * looked up.
     */
    private ListView account() {
        tap("账户");
        return list(activity.currentTab());
    }

    @Test
    public void accountShowsTheBalanceOffersRechargeAndRefreshes() throws Exception {
        startLoggedIn();
        ListView account = account();
        // Row 1 holds the balance, shown with two decimals.
        assertTrue(row(account, 1).contains("¥ 3000.00"));
        tap("充值");
        // screen() is the open dialog when one is showing, so the recharge choices are found in a
        // dialog or in the activity.
        assertNotNull(findText(screen(), "支付宝充值"));
        tap("微信充值");
        assertEquals("该功能正在开发，尽请期待！", hud());

        // Changing the first user's TotalLeft on the server changes only what the next request
        // returns. The screen shows 2500 only after it refreshes.
        server.data.getJSONArray("Users").getJSONObject(0).put("TotalLeft", 2500);
        pullToRefresh(account);
        // pullToRefresh only sends the touches and does not idle, so the test waits until the
        // reloaded row shows ¥ 2500.00.
        waitFor(() -> row(account, 1).contains("¥ 2500.00"));
    }

    @Test
    public void fundRecordsListEachKindAndShowARecord() {
        startLoggedIn();
        MyFragment records = openRow(account(), 1, TruckUserMoneyList.class);
        // Unfiltered, the list holds all four records: 2 income, 1 expense and 1 frozen, the same
        // counts checked kind by kind below.
        assertEquals(1 + 4, list(records).getAdapter().getCount());
        String[] kinds = {"收入", "支出", "冻结"};
        int[] counts = {2, 1, 1};
        for (int i = 0; i < kinds.length; i++) {
            tap(kinds[i]);
            ListView listView = list(records);
            assertEquals(1 + counts[i], listView.getAdapter().getCount());
            // The kind is followed by a line break inside its text view, so the first row of each
            // filter shows that kind.
            assertTrue(row(listView, 1).contains(kinds[i] + "\n"));
        }
        // This opens the first record of the last filter, 冻结, whose detail shows the frozen
        // withdrawal.
        list(records).performItemClick(null, 1, 1);
        assertNotNull(findText(screen(), "TX201610200001"));
        assertNotNull(findText(screen(), "提现冻结"));
    }

    @Test
    public void withdrawalRefusesBadAmountsAndListsAValidOne() {
        startLoggedIn();
        account();
        tap("申请提现");
        MyFragment cash = top();
        assertTrue(cash instanceof TruckUserCash);
        // The checks run in this order: an empty amount, then zero, then more than the 3000.00
        // available (3000.5).
        tap("提交申请");
        assertEquals("请输入提款金额！", hud());
        type(cash, R.id.CellAmount, "0");
        tap("提交申请");
        assertEquals("提款金额不能为0，请检查！", hud());
        type(cash, R.id.CellAmount, "3000.5");
        tap("提交申请");
        assertEquals("司机可用资金不足，申请失败！", hud());

        type(cash, R.id.CellAmount, "120.5");
        tap("提交申请");
        // 确定 is found in the confirmation dialog, because tap searches an open dialog first.
        tap("确定");
        assertEquals("提现申请已提交！", hud());
        // The balance shown drops by the amount applied for: 3000.00 − 120.5 = 2879.50.
        assertNotNull(findText(cash.getView(), "2879.50"));
        tap("提现记录");
        ListView cashes = list(cash);
        // The new application is row 1, still under review, and one other record follows it.
        assertEquals(1 + 2, cashes.getAdapter().getCount());
        assertTrue(row(cashes, 1).contains("120.5 元|状态|审核中"));
    }

    @Test
    public void transferToAChosenDriverMovesTheMoney() {
        startLoggedIn();
        MyFragment transfer = openRow(account(), 4, TruckUserTransfer.class);
        type(transfer, R.id.CellAmount, "100");
        tap("提交申请");
        // With no recipient chosen, the amount is not checked.
        assertEquals("请选择对方信息！", hud());

        tap("配送站");
        tap("承运人");
        // Choosing the 配送站 and 承运人 options opens the search screen for the recipient.
        tap("点击选择");
        MyFragment search = top();
        assertTrue(search instanceof TruckUserSearchToUser);
        type(search, R.id.TruckUserToUserSearch, "李");
        tap("搜索");
        ListView found = list(search);
        assertEquals(1, found.getAdapter().getCount());
        // This list has no leading row, so its single match is at position 0.
        found.performItemClick(null, 0, 0);
        idle();
        // Picking a match pops the search screen and shows the chosen driver's name and numbers on
        // the transfer screen.
        assertTrue(top() == transfer);
        assertNotNull(findText(transfer.getView(), "李强\n13800138002\n13800138002"));

        type(transfer, R.id.CellAmount, "5000");
        tap("提交申请");
        // 5000 is more than can be transferred from the 3000.00 balance.
        assertEquals("可转出资金不足，申请失败！", hud());
        type(transfer, R.id.CellAmount, "100");
        tap("提交申请");
        tap("确定");
        assertEquals("转账成功！", hud());
        ListView transfers = list(transfer);
        assertEquals(2, transfers.getAdapter().getCount());
        // The transfer list has no leading row, so the new transfer is row 0.
        assertTrue(row(transfers, 0).contains("转账：李强|100 元"));
        tap("我要转账");
        // 3000.00 − 100 = 2900.00 is left to transfer.
        assertNotNull(findText(transfer.getView(), "2900.00 元"));
    }

    @Test
    public void bankCardRefusesBadInputAndSavesAValidOne() {
        startLoggedIn();
        MyFragment bank = openRow(account(), 6, TruckUserBankSetting.class);
        // Typing an empty string clears the field, so the first check is for a missing bank.
        type(bank, R.id.BankName, "");
        tap("保存");
        assertEquals("请输入正在使用的银行卡开户行！", hud());
        type(bank, R.id.BankName, "农业");
        tap("保存");
        // A partial bank name such as 农业 is refused, and so is an 11-digit card number.
        assertEquals("请输入正确的开户行！", hud());
        type(bank, R.id.BankName, "中国农业银行");
        type(bank, R.id.BankNum, "12345678901");
        tap("保存");
        assertEquals("请输入正确的银行卡卡号！", hud());

        type(bank, R.id.BankNum, "622848001122334455");
        tap("保存");
        assertEquals("银行卡设置成功！", hud());
        tap("返回");
        ListView account = list(activity.currentTab());
        // Back on the account tab, row 5 shows the saved bank and card without a refresh. Each
        // text ends with the '|' that row() adds.
        assertTrue(row(account, 5).contains("中国农业银行|"));
        assertTrue(row(account, 5).contains("622848001122334455|"));
    }
}
