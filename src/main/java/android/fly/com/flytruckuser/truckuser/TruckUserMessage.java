/*
 * Shows the signed-in truck user's messages as a list paged ten at a time, with page 1 loaded
 * shortly after setup and reloaded on pull-down or a reply broadcast. Scrolling to the end fetches
 * the next page. loadMessage sends the request with loadMessageCall named as the callback and
 * starts the loading view. On the handler, loadMessageCall replaces the list for page 1 or merges
 * later pages by ID, then redraws the list and stops the spinners. The list and adapter are
 * created once and reattached whenever the view is rebuilt. Tapping a row opens the message detail
 * by its ID.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruckUserMessage extends MyFragment {

    /**
     * attributes
     */
    PullRefreshView pullRefreshView = null;

    /**
     * data
     */
    private List<ContentValues> dataList = null;
    /**
     * Besides the rows, the adapter holds the paging state: loadMessageCall stores PageArr in it,
     * and the scroll listener and loadNextPage ask it for the next page.
     */
    private TruckUserMessageAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /**
         * 必须。
         */
        return inflater.inflate(R.layout.truckuser_message, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only the first start creates the list, the adapter and the broadcast registration, so
        // the broadcast is registered once. Later rebuilds reuse the same adapter and its rows.
        if (isFirstStart == true) {
            dataList = new ArrayList<ContentValues>();
            adapter = new TruckUserMessageAdapter(myContext, dataList);

            registerBroadcast();
        }

        setNavigationTitle("我的消息");
        setBackButtonDefault();

        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // This fires when the last row is visible. For example, with 10 rows, the first
                // visible at 4 and 6 visible, 4+6 >= 10, so the next page is requested if one
                // exists. The totalItemCount > 1 test keeps an empty or one-row list from paging.
                // onScroll fires repeatedly, but the isStarting check in loadMessage drops repeats
                // while a request runs.
                if(totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if(adapter.hasNextPage()) loadNextPage();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ContentValues rowContentValues = adapter.getItem(position);
                if(rowContentValues != null) {
                    Bundle bundle = new Bundle();
                    // The detail fragment gets the row's ID as a string under TruckUserMessageID.
                    bundle.putString("TruckUserMessageID", rowContentValues.getAsString("ID"));
                    startFragment(new TruckUserMessageShow(), bundle);
                }
            }
        });
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view)
            {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessage();
                    }
                }, 200);
            }
        });

        // Page 1 is requested 500 ms after every onActivityCreated, not only on the first start,
        // so a rebuilt view shows fresh data.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessage(1);
            }
        }, 500);
    }
    @Override
    public void onFragmentManagerBackStackChanged()
    {
        super.onFragmentManagerBackStackChanged();
        // When this fragment is visible again after a back-stack change, such as returning from a
        // message detail, the rows are redrawn. Nothing is done while the list is empty.
        if(isTrueVisible() == true && dataList.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void receiveBroadcastTruckUserMessageReply(Context context, Intent intent)
    {
        super.receiveBroadcastTruckUserMessageReply(context, intent);
        // A reply broadcast reloads from page 1, so a message's handled status updates.
        refreshMessage();
    }

    /**
     * common methods
     */
    public void refreshMessage()
    {
        try {
            // loadMessage also checks the network, but it returns without ending the pull-down.
            // With no callback coming, the refresh has to be finished here.
            if(myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) pullRefreshView.finishRefresh();
            }
            else {
                loadMessage(1);
            }
        }
        catch(Exception e) {}
    }
    public void loadNextPage()
    {
        try {
            if(adapter.hasNextPage()) {
                loadMessage(adapter.getNextPage());
            }
        }
        catch(Exception e) {}
    }
    /**
     * Requests made while the loading animation runs are dropped, not queued. The animation stops
     * in the callback's finally block, which opens the gate again.
     */
    public void loadMessage(int page)
    {
        if(myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
            return;
        }

        if(loadingView.isStarting == false) {
            ContentValues rowUser = user.detail();

            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://api.main.example/");
            requestDataDic.put("LessUrl", "https://api.backup.example/");
            requestDataDic.put("ScriptPath", "api/truckuser/MessageList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            // Page numbers start at 1, and page size is fixed at 10.
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize", 10);
            apiRequest.get(requestDataDic, "loadMessageCall");

            loadingView.startAnimation();
        }
    }
    public void loadMessageCall(ContentValues requestDataDic, final String returnText)
    {
        // Parsing and list changes run on myHandler, so the adapter and views are only touched
        // there.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(returnText.length() != 0) {
                        final JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // A Result of 1 is success. A Result of -1 clears the stored user and
                            // goes to login. Any other value shows the server's Message. A reply
                            // without Result changes nothing and shows no notice.
                            if (jsonObject.getInt("Result") == 1) {
                                if(jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");

                                //paging info
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));

                                // Page 1 replaces all rows. Later pages go through
                                // checkAndWriteToArr, so a row repeated across pages (for example,
                                // shifted by a new message) appears only once.
                                if(adapter.getThisPage() == 1) {
                                    dataList.clear();
                                    for(int i = 0; i < jsonArray.length(); i++)
                                        dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                                else {
                                    for(int i = 0; i < jsonArray.length(); i++)
                                        checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                if(jsonObject.getInt("Result") == -1) {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                }
                                else dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    }
                    else dropHUD.showNetworkFail();
                }
                catch(Exception e){
                    // A missing ResultArr or PageArr, or bad JSON, lands here and shows the
                    // network failure notice.
                    System.out.println("loadMessageCall Exception A:"+e);
                    dropHUD.showNetworkFail();
                }
                finally{
                    // Every reply ends the pull-down and stops the loading animation, including
                    // failures.
                    pullRefreshView.finishRefresh();
                    if(loadingView.isStarting == true) loadingView.stopAnimation();
                }
            }
        });
    }
    /**
     * add dic unless an entry with the same ID is already there
     */
    public void checkAndWriteToArr(List<ContentValues>arr, ContentValues dic)
    {
        try {
            for(int i = 0; i < arr.size(); i++){
                // IDs are compared as Integer with equals. If an existing row has no ID,
                // getAsInteger returns null, and the exception is caught. That row is then not
                // added.
                if(arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID")) == true) return;
            }
            // The scan is linear, so a page of 10 against n rows costs about 10n comparisons.
            arr.add(dic);
        }
        catch(Exception e){
            System.out.println("checkAndWriteToArr Exception:"+e);
        }
    }
}
