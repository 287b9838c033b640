/*
 * Shows a searchable, paged list of users fetched from a server and hands the tapped row back to
 * the fragment that opened it. Tapping search or pulling to refresh requests page 1, and scrolling
 * to the bottom requests the adapter's next page. Each request goes out through apiRequest.get
 * naming loadListCall, which runs on myHandler, replaces dataList on page 1 or appends rows with
 * unseen IDs, then redraws the adapter. dataList is the same list object the adapter holds, so
 * both are created before initPage binds the list view. A tapped row with an ID is copied into a
 * TruckUserTransfer caller's backInfo before the fragment closes.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruckUserSearchToUser extends MyFragment {

    protected PullRefreshView pullRefreshView = null;
    private EditText searchEdit;
    private TruckUserSearchToUserAdapter adapter = null;
    /**
     * Shared with the adapter; loadListCall changes it in place and then sets it on the adapter
     * again.
     */
    protected List<ContentValues> dataList = null;

    /**
     * Sent as the Kind request parameter; it stays null unless the caller sets it before loading.
     */
    public String kindIndex = null;
    public String backTag = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_search_touser, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are created only on first start; otherwise the existing ones, with
        // their loaded rows, are reused.
        if (isFirstStart) {
            dataList = new ArrayList<ContentValues>();
            adapter = new TruckUserSearchToUserAdapter(myContext, dataList);
        }
        setNavigationTitle("转入人信息");
        setBackButtonDefault();
        initPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void initPage() {
        searchEdit = (EditText) findViewById(R.id.TruckUserToUserSearch);
        Button searchBtn = (Button) findViewById(R.id.TruckUserSearchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A new search restarts at page 1 using the current text in searchEdit.
                loadList(1);
            }
        });
        drawSearchView();
    }


    public void drawSearchView() {
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        ListView listView = pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        adapter.setList(dataList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues rowContentValues = adapter.getItem(position);
                if (rowContentValues != null) {
                    listOnItemClick(position);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More than one row is needed before paging is tried. With 20 rows, first visible
                // 12 and 8 visible, 12 + 8 >= 20 asks for the next page. onScroll fires
                // repeatedly, but loadList ignores calls while loadingView is animating.
                if (totalItemCount > 1) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (adapter.hasNextPage()) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // The refresh is delayed by 200 ms on myHandler.
                myHandler.postDelayed( new Runnable() {
                    public void run() {
                        refreshList();
                    }
                },200);
            }
        });
    }


    public void refreshList() {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                // No request is sent when offline, so the pull spinner is stopped here; the
                // finally in loadListCall would never run for this case.
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
                return;
            }
            loadList(1);
        } catch (Exception e) {

        }
    }

    public void loadNextPage() {
        try {
            if (adapter.hasNextPage()) {
                loadList(adapter.getNextPage());
            }
        } catch (Exception e) {

        }
    }


    /**
     * Requests one page of 20 rows filtered by kindIndex and the search text. It returns without
     * sending when offline or when loadingView is already animating, which keeps a second request
     * from starting. The animation starts after get is called and is stopped in loadListCall's
     * finally. Any exception is printed and not rethrown.
     */
    public void loadList(int page) {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                return;
            }
            if (loadingView.isStarting) {
                return;
            }
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://main.example/");
            requestDataDic.put("LessUrl", "https://backup.example/");
            requestDataDic.put("ScriptPath", "api/truckuser/ToUserList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize", 20);
            requestDataDic.put("Kind", kindIndex);
            requestDataDic.put("SearchStr", searchEdit.getText().toString());
            // The second argument names loadListCall, the method that receives the response text.
            apiRequest.get(requestDataDic, "loadListCall");
            loadingView.startAnimation();
        } catch (Exception e) {
            System.out.println("loadList exception" + e);
        }
    }

    /**
     * Handles the server reply on myHandler. Empty text shows a network failure. Result 1 loads
     * rows, -1 clears the stored user and opens login, and any other Result shows the server's
     * Message. A reply without Result changes nothing. The finally block ends the pull refresh and
     * loading animation in every case, including parse errors, which lets loadList send again.
     */
    public void loadListCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(returnText);
                    if (jsonObject.has("Result")) {
                        if (jsonObject.getInt("Result") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                            // pageArr is replaced before getThisPage() is read.
                            adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                            // Page 1 replaces the whole list. Later pages go through
                            // checkAndWriteToArr; if page 2 returns ID 57 already shown from page
                            // 1, that row is skipped.
                            if (adapter.getThisPage() == 1) {
                                dataList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                            }
                            adapter.setList(dataList);
                            adapter.notifyDataSetChanged();
                        } else if (jsonObject.getInt("Result") == -1) {
                            user.clearUserDic();
                            user.checkLogin(fragmentManager);
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                    dropHUD.showNetworkFail();
                } finally {
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }


    /**
     * Rows without an ID are ignored and the fragment stays open. The exact class-name match means
     * only a TruckUserTransfer caller receives backTag "SearchToUser" and a copy of the row. With
     * any other or null caller, the fragment just closes.
     */
    protected void listOnItemClick(Integer position) {
        ContentValues rowValues = adapter.getItem(position);
        if (rowValues.containsKey("ID") == true) {
            if (fromFragment != null) {
                if (fromFragment.getClass().getName().equals(TruckUserTransfer.class.getName())) {
                    TruckUserTransfer transfer = (TruckUserTransfer) fromFragment;
                    transfer.backTag = "SearchToUser";
                    transfer.backInfo = new ContentValues();
                    transfer.backInfo.putAll(rowValues);
                }
            }
            closeFragment();
        }
    }


    // Appends dic unless a row with the same ID is already in arr.
    public void checkAndWriteToArr(List<ContentValues> arr, ContentValues dic) {
        // This is a linear scan per row. getAsInteger converts string IDs, so "57" and 57 match. A
        // row in arr without an ID makes the comparison throw, and the catch leaves dic unadded.
        try {
            for (int i = 0; i < arr.size(); i++) {
                ContentValues row = arr.get(i);
                if (row.getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    return;
                }
            }
            arr.add(dic);
        } catch (Exception e) {
            System.out.println("checkAndWriteToArr Exception:" + e);
        }
    }



}
