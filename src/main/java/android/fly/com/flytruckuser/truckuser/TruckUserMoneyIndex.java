/*
 * Shows the truck user's account page as seven fixed rows: spacers, balance, recharge and cash
 * buttons, transfer, a bank label and the bank card. The rows are built locally, and only when the
 * user is logged in. Their values are read by the adapter from the stored user data. Pull-down
 * posts a user refresh to the server, and the callback stores the returned RowUser and redraws, so
 * balance and bank details update. Rows 1, 4 and 6 open other pages, and a login broadcast or a
 * link rebuilds the rows.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TruckUserMoneyIndex extends MyFragment {

    /**
     * attributes
     */
    private ListView listView;
    PullRefreshView pullRefreshView = null;

    /**
     * data
     */
    private List<ContentValues> dataList;
    private TruckUserMoneyIndexAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /**
         * 必须。
         */
        return inflater.inflate(R.layout.truckuser_money_index, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        if (isFirstStart == true) {
            //reset data
            dataList = new ArrayList<ContentValues>();
            adapter = new TruckUserMoneyIndexAdapter(myContext, dataList);
            // The adapter invokes rechargeButtonClick and cashButtonClick on this fragment by name
            // through callObject. Renaming those methods would silently break the buttons.
            adapter.callObject = this;
            //register
            registerBroadcast();
        }

        setNavigationTitle("账户");
        listView = (ListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                }, 200);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks are ignored while logged out.
                if(user.isLogin() == true) listBtnClick(position);
            }
        });

        // Rows are built only on the first start. A rebuilt view reattaches the adapter, which
        // still holds them.
        if (isFirstStart == true) {
            initDataList();
        }
    }
    //opens the page for a clickable row
    public void listBtnClick(int rowNum)
    {
        // These positions are indexes in the list built by initDataList: 1 is the balance row
        // (money list), 4 is transfer and 6 is the bank card row. Reordering rows there means
        // changing these numbers and the adapter's isEnabled together.
        if(rowNum == 1) startFragment(new TruckUserMoneyList());
        if(rowNum == 4) startFragment(new TruckUserTransfer());
        if(rowNum == 6) startFragment(new TruckUserBankSetting());
    }
    /**
     * override methods
     */
    @Override
    protected void receiveBroadcastUserLogin(Context context, Intent intent)
    {
        super.receiveBroadcastUserLogin(context, intent);
        // The rows are empty while logged out, so a login broadcast rebuilds them.
        initDataList();
    }

    @Override
    public void onFragmentManagerBackStackChanged()
    {
        super.onFragmentManagerBackStackChanged();
        // On returning to this page, for example from transfer or bank settings, any pull-down is
        // ended and the list redrawn 500 ms later. That way, data stored elsewhere shows up.
        if(this.isTrueVisible() == true){
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.finishRefresh();
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    /**
     * method of the common
     */
    public void initDataList()
    {
        try {
            // Clearing first means a logged-out user sees an empty list. Rows are added only when
            // checkLogin returns true.
            dataList.clear();
            if(user.checkLogin(fragmentManager) == true) {
                ContentValues value;

                // Each row's key tells the adapter which cell to draw. Height rows are 15 dp
                // spacers, and Transfer and Bank pick their own cells. The two Name rows (balance
                // and buttons) are told apart by position, not by their text.
                value = new ContentValues(); value.put("Height", "15"); dataList.add(value);

                value = new ContentValues(); value.put("Name", "账户余额"); dataList.add(value);

                value = new ContentValues(); value.put("Name", "按钮行"); dataList.add(value);

                value = new ContentValues(); value.put("Height", "15"); dataList.add(value);

                value = new ContentValues(); value.put("Transfer", "转账"); dataList.add(value);

                value = new ContentValues(); value.put("Name", "开户银行"); dataList.add(value);

                value = new ContentValues(); value.put("Bank", "设置银行卡"); dataList.add(value);

            }

            adapter.setList(dataList);
            // Paging info is reset, so the adapter treats this as a single unpaged list.
            adapter.setPageArrDefault();
            adapter.notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    public void rechargeButtonClick(View view)
    {
        String[] rechargeKindArr = new String[] { "微信充值", "支付宝充值", "网银充值"};

        MyDialog.Builder builder = new MyDialog.Builder(myContext);
        builder.setTitle("请选择充值方式?");
        builder.setItems(rechargeKindArr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Whichever method is picked, the same not-yet-available notice is shown and the
                // dialog closed.
                dropHUD.showFailText("该功能正在开发，尽请期待！");
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    public void cashButtonClick(View view)
    {
        startFragment(new TruckUserCash());
    }
    public void refreshUserInfo()
    {
        // Logged out, nothing is sent and the pull-down is not finished here.
        if(user.isLogin() == true) {
            try {
                ContentValues rowUser = user.detail();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://api.main.example/");
                requestDataDic.put("LessUrl", "https://api.backup.example/");
                requestDataDic.put("ScriptPath", "api/user/Refresh.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                // Unlike the message list, this request uses POST and carries only the token.
                apiRequest.post(requestDataDic, "refreshUserInfoCall");

                loadingView.startAnimation();
            }
            catch(Exception e) {}
        }
    }
    public void refreshUserInfoCall(ContentValues requestDataDic, final String returnText)
    {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both spinners stop before parsing, so they end on every reply, even a failed
                // one.
                pullRefreshView.finishRefresh();
                loadingView.stopAnimation();

                if(returnText.length() != 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                if(jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                // After RowUser is stored, the redraw is delayed 500 ms on the
                                // handler. The adapter then reads the updated user record.
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                }, 500);
                            } else {
                                // A Result of -1 clears the stored user and goes to login. Any
                                // other failure shows the server's Message.
                                if (jsonObject.getInt("Result") == -1) {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                } else dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                        dropHUD.showNetworkFail();
                    }
                }
                else dropHUD.showNetworkFail();
            }
        });
    }
    //action
    @Override
    public void openByLinkUrl(JSONObject linkDic)
    {
        super.openByLinkUrl(linkDic);
        try {
            // The rows are rebuilt first, so they exist before the refresh reply redraws them.
            initDataList();
            refreshUserInfo();
        }
        catch(Exception e){}
    }
}
