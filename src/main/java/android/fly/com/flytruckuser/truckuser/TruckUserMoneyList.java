/*
 * Shows the user's money records in four swipeable tabs. Each tab is a pull-to-refresh list with
 * its own row list, adapter and refresh view, all kept in maps keyed by columnSign of the tab
 * index. The segment control and the PageScrollView follow each other: a tab tap selects the page,
 * and a page change selects the tab, stores columnIndex and loads page 1 if that tab has not
 * loaded yet. loadList sends the tab index as Kind along with a page number, and loadListCall maps
 * the reply back to the tab by that Kind. The running loading animation acts as a lock, so only
 * one request is in flight until loadListCall, or a return to this fragment, stops it.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.MyColorString;
import android.fly.com.flytruckuser.myview.MySegColumn;
import android.fly.com.flytruckuser.myview.MySegColumnListener;
import android.fly.com.flytruckuser.myview.PageScrollView;
import android.fly.com.flytruckuser.myview.PageScrollViewListener;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruckUserMoneyList extends MyFragment {
    private MySegColumn mySegColumn = null;
    /**
     * Index of the visible tab, from 0 to 3. It is also the Kind sent with each request and,
     * through columnSign, the key into every per-tab map below.
     */
    private Integer columnIndex;
    private ArrayList<String> columnNameArr;
    private PageScrollView pageScrollView = null;
    /**
     * Caches each tab's list view so that a page wrapper rebuilt by PageScrollView reuses it
     * instead of creating a new list.
     */
    private HashMap<String,PullRefreshView> columnSonViewDic = null;//栏目页面View
    /**
     * These three maps are filled together by drawColumnSonView, so a tab whose view was never
     * drawn has no entry in any of them and its lookups return null.
     */
    private HashMap<String,PullRefreshView> pullRefreshViewHashMap = null;
    private HashMap<String,List<ContentValues>> dataListHashMap = null;
    private HashMap<String,TruckUserMoneyListAdapter> adapterHashMap = null;
    /**
     * Inflated once and reused by every detail dialog.
     */
    private LinearLayout truckuserMoneyDetailLayout = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_money_list,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tab state is built only on the first start, so when the view is created again the
        // cached lists, adapters and selected tab survive and are reattached below.
        if(isFirstStart) {
            columnIndex = 0;
            columnNameArr = new ArrayList<String>();
            columnNameArr.add("全部");
            columnNameArr.add("收入");
            columnNameArr.add("支出");
            columnNameArr.add("冻结");
            columnSonViewDic = new HashMap<String,PullRefreshView>();
            pullRefreshViewHashMap = new HashMap<String,PullRefreshView>();
            dataListHashMap = new HashMap<String,List<ContentValues>>();
            adapterHashMap = new HashMap<String,TruckUserMoneyListAdapter>();
        }
        mySegColumn = (MySegColumn)findViewById(R.id.MySegColumn);
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });
        setNavigationTitle("资金记录");
        setBackButtonDefault();
        // The segment control is set up before the pages are built, so both start on columnIndex.
        drawTopView();
        drawPageScrollView();
    }
    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // Runs only when this fragment is the one shown again after a back stack change. After a
        // 500 ms delay it redraws the current tab's list and closes any open refresh indicator or
        // loading animation. Errors, such as a tab with no adapter yet, are ignored.
        if(isTrueVisible()) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String sign = columnSign(columnIndex);
                        TruckUserMoneyListAdapter adapter = adapterHashMap.get(sign);
                        PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(sign);
                        adapter.notifyDataSetChanged();
                        pullRefreshView.finishRefresh();
                        // Stopping the loading view here also lifts the one-request lock in
                        // loadList if a reply never arrived.
                        if(loadingView.isStarting) {loadingView.stopAnimation();}
                    }catch (Exception e) {
                    }
                }
            },500);
        }
    }
    public void drawTopView() {
        mySegColumn.setDefault(2);
        mySegColumn.itemTitleArr = columnNameArr;
        mySegColumn.itemSelectedIndex = columnIndex;
        // Splits the screen width minus 40 evenly among the tabs. With a 1080-wide screen and four
        // tabs, each item is (1080 - 40) / 4 = 260; integer division drops any remainder.
        mySegColumn.itemWidth = (MyFunction.screenWidth - 40) / columnNameArr.size();
        mySegColumn.reloadData();
    }
    public void mySegColumnItemClick(int index) {
        // Reads the selection from the control rather than from the index argument, and skips the
        // page that is already shown.
        if(pageScrollView.nowPage != mySegColumn.itemSelectedIndex) {
            pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }
    public void drawPageScrollView() {
        pageScrollView = (PageScrollView)findViewById(R.id.PageScrollView);
        pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int index) {
                String sign = columnSign(index);
                // Tab views are created lazily and then cached. drawColumnSonView also registers
                // the tab's adapter and schedules its first load.
                if(!columnSonViewDic.containsKey(sign)) {
                    columnSonViewDic.put(sign,drawColumnSonView(index));
                }
                final LinearLayout linearLayout = (LinearLayout)mInflater.inflate(R.layout.public_linearlayout,null,false);
                // A cached list may still sit in a wrapper built earlier, and Android rejects
                // adding a view that already has a parent, so it is detached first. The cast
                // assumes that parent is a LinearLayout.
                LinearLayout parentLayout = (LinearLayout)columnSonViewDic.get(sign).getParent();
                if(parentLayout != null) {
                    parentLayout.removeView(columnSonViewDic.get(sign));
                }
                linearLayout.addView(columnSonViewDic.get(sign));
                return linearLayout;
            }
            @Override
            public int totalPage() {
                return columnNameArr.size();
            }
            @Override
            public boolean showPageControll() {
                return false;
            }
            @Override
            public int autoScrollSeconds() {
                return 0;
            }
            @Override
            public int defaultPage() {
                return columnIndex;
            }
            @Override
            public void changeViewTag(View view, int from, int to) {
                try {
                    String sign = columnSign(to);
                    if(!columnSonViewDic.containsKey(sign)) {
                        columnSonViewDic.put(sign,drawColumnSonView(to));
                    }
                    final LinearLayout linearLayout = (LinearLayout)view;
                    linearLayout.removeAllViews();
                    LinearLayout parentLayout = (LinearLayout)columnSonViewDic.get(sign).getParent();
                    if(parentLayout != null) {
                        parentLayout.removeView(columnSonViewDic.get(sign));
                    }
                    linearLayout.addView(columnSonViewDic.get(sign));
                }catch (Exception e) {
                    System.out.println(e);
                }
            }
            @Override
            public void changeToPage(int index) {
                // Syncs the segment control only when it shows a different tab.
                if(mySegColumn.itemSelectedIndex != index) {
                    mySegColumn.selectItem(index);
                }
                columnIndex = index;
                String sign = columnSign(index);
                TruckUserMoneyListAdapter adapter = adapterHashMap.get(sign);
                // A tab is fetched only on its first visit. Later visits keep its loaded rows
                // until a pull refresh.
                if(adapter.isFirstLoad()) {
                    loadList(index,1);
                }
            }
        });
        pageScrollView.reloadData();
    }
    /**
     * Builds one tab's pull-to-refresh list, where tag is the tab index. The same dataList object
     * is passed to the adapter and stored in dataListHashMap, and the adapter and view are
     * registered under the tab's sign.
     */
    public PullRefreshView drawColumnSonView(final int tag) {
        String sign = columnSign(tag);
        PullRefreshView pullRefreshView = (PullRefreshView)mInflater.inflate(R.layout.public_pullrefreshview,null,false);
        pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        pullRefreshView.setTag(tag);
        final List<ContentValues> dataList = new ArrayList<ContentValues>();
        final TruckUserMoneyListAdapter adapter = new TruckUserMoneyListAdapter(myContext,dataList);
        final ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        dataListHashMap.put(sign,dataList);
        adapterHashMap.put(sign,adapter);
        pullRefreshViewHashMap.put(sign,pullRefreshView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {}
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleCount, int totalCount) {
                // Loads the next page when the last row comes into view and the server reported
                // more pages. The count check keeps a list of one row or fewer from paging.
                // Repeated scroll events during a request are dropped by the lock in loadList.
                if(totalCount > 1 && firstVisibleItem + visibleCount >= totalCount && adapter.hasNextPage()) {
                    loadNextPage(tag);
                }
            }
        });
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {
                // refreshList runs on myHandler 200 ms later, and it closes the indicator itself
                // when the device is offline.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList(tag);
                    }
                }, 200);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the row's detail only for a logged-in user; otherwise it does
                // nothing.
                if(!user.isLogin()) {return;}
                listBtnClick(adapter,position);
            }
        });
        // The first load waits 500 ms and runs only if this tab is still the selected one. Tabs
        // created while another tab is selected load later, in changeToPage.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(tag == columnIndex) {
                    loadList(columnIndex,1);
                }
            }
        },500);
        return pullRefreshView;
    }
    /**
     * Key for all per-tab maps; for example, tab 2 gives TruckUserMoneyList_2.
     */
    public String columnSign(int tag) {
        return "TruckUserMoneyList_" + tag;
    }
    /**
     * Fills the shared detail layout from the tapped row and shows it in a dialog with a close
     * button. Errors, such as a position the adapter cannot return, are only logged.
     */
    public void listBtnClick(final TruckUserMoneyListAdapter adapter,int position) {
        try {
            ContentValues rowValue = adapter.getItem(position);
            if(truckuserMoneyDetailLayout == null) {
                truckuserMoneyDetailLayout = (LinearLayout)mInflater.inflate(R.layout.truckuser_money_list_detail,null,false);
            }
            // The layout may still be inside the previous dialog's container. Clearing that
            // container frees it to be set as content again.
            if(truckuserMoneyDetailLayout.getParent() != null) {
                ((ViewGroup)truckuserMoneyDetailLayout.getParent()).removeAllViews();
            }
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellOrderNum)).setText(rowValue.getAsString("OrderNum"));
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellKindName)).setText(rowValue.getAsString("KindName"));
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellInfo)).setText(rowValue.getAsString("Info"));
            MyColorString myColorString = new MyColorString();
            // Amount is shown in red, followed by the currency unit. A missing Amount is shown as
            // null.
            myColorString.append("" + rowValue.getAsDouble("Amount"),myContext.getResources().getColor(R.color.redColor));
            myColorString.append(" 元");
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellAmount)).setText(myColorString.getString());
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellMark)).setText(myFunc.getMarkText(rowValue.getAsString("Mark")));
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellInputer)).setText(rowValue.getAsString("Inputer"));
            ((TextView)truckuserMoneyDetailLayout.findViewById(R.id.CellAddTime)).setText(rowValue.getAsString("AddTime"));
            new MyDialog.Builder(myContext)
                    .setContentView(truckuserMoneyDetailLayout)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }catch (Exception e) {
            System.out.println(e);
        }
    }
    public void refreshList(int tag) {
        try {
            // When offline, the pull indicator is closed here because no reply will arrive to
            // close it.
            if(!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                String sign = columnSign(tag);
                PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(sign);
                if(pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            }else {
                loadList(tag,1);
            }
        } catch (Exception e) {}
    }
    /**
     * Asks the adapter for its next page number. Nothing happens for a tab without an adapter, or
     * when the server reported no further page.
     */
    public void loadNextPage(int tag) {
        try {
            String sign = columnSign(tag);
            TruckUserMoneyListAdapter adapter = adapterHashMap.get(sign);
            if(adapter != null && adapter.hasNextPage()) {
                loadList(tag,adapter.getNextPage());
            }
        } catch (Exception e) {}
    }
    /**
     * kind is the tab index, and page starts at 1.
     */
    public void loadList(final int kind,final int page) {
        if(!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
            return;
        }
        // Only one request runs at a time; a request made while the loading view animates is
        // dropped, not queued, and its tab's pull indicator is closed.
        if(loadingView.isStarting) {
            PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSign(kind));
            if(pullRefreshView != null) {
                pullRefreshView.finishRefresh();
            }
            return;
        }
        // The Token comes from the stored user. The reply is handled by loadListCall, named here
        // as the callback, which receives these same request values back.
        ContentValues rowUser = user.detail();
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl","https://api-main.example/");
        requestDataDic.put("LessUrl","https://api-backup.example/");
        requestDataDic.put("ScriptPath","api/truckuser/MoneyList.php");
        requestDataDic.put("Token",rowUser.getAsString("Token"));
        requestDataDic.put("Kind",kind);
        requestDataDic.put("Page",page);
        // Ten records per page.
        requestDataDic.put("PageSize",10);
        apiRequest.get(requestDataDic,"loadListCall");
        // The animation starts once the request is handed off, and later calls check it as the
        // busy flag.
        loadingView.startAnimation();
    }
    /**
     * Handles the reply on myHandler. The tab is recovered from the Kind sent in the request, so
     * the reply updates the tab it was made for even if the user has since switched tabs.
     */
    public void loadListCall(final ContentValues requestDataDic,final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String sign = columnSign(requestDataDic.getAsInteger("Kind"));
                    PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(sign);
                    TruckUserMoneyListAdapter adapter = adapterHashMap.get(sign);
                    List<ContentValues> dataList = dataListHashMap.get(sign);
                    try {
                        // An empty reply text is treated as a network failure.
                        if (returnText.length() != 0) {
                            JSONObject json = new JSONObject(returnText);
                            if (json.has("Result")) {
                                // Result 1 is success. Result -1 clears the stored user and calls
                                // checkLogin. Any other value shows the server's Message.
                                if (json.getInt("Result") == 1) {
                                    // Fresh user data in the reply is stored before the list is
                                    // updated.
                                    if (json.has("RowUser")) {
                                        JSONObject rowUserJSONObject = json.getJSONObject("RowUser");
                                        user.writeUserDic(rowUserJSONObject);
                                    }
                                    JSONArray jsonArray = json.getJSONArray("ResultArr");
                                    // pageArr is replaced first, so getThisPage and hasNextPage
                                    // reflect this reply's page data.
                                    adapter.pageArr = myFunc.jsonObjectToContentValues(json.getJSONObject("PageArr"));
                                    // Page 1 replaces all rows. Later pages append only records
                                    // whose ID is not already listed, so a record returned on two
                                    // pages appears once.
                                    if (adapter.getThisPage() == 1) {
                                        dataList.clear();
                                        for (int p = 0; p < jsonArray.length(); p++) {
                                            dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(p)));
                                        }
                                    } else {
                                        for (int p = 0; p < jsonArray.length(); p++) {
                                            checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(p)));
                                        }
                                    }
                                    dataListHashMap.put(sign,dataList);
                                    adapter.setList(dataList);
                                    adapter.notifyDataSetChanged();
                                } else if (json.getInt("Result") == -1) {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                } else {
                                    dropHUD.showFailText(json.getString("Message"));
                                }
                            }
                        } else {
                            dropHUD.showNetworkFail();
                        }
                    } catch (Exception e) {
                        System.out.println("loadListCall Exception B:" + e);
                        dropHUD.showNetworkFail();
                    } finally {
                        pullRefreshView.finishRefresh();
                        if(loadingView.isStarting) {loadingView.stopAnimation();}
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                }
            }
        });
    }
    /**
     * Linear scan by ID, so each appended record costs one pass over the current list. If an
     * existing row has no ID, the comparison throws, the error is logged and the record is
     * skipped.
     */
    public void checkAndWriteToArr(List<ContentValues> arr,ContentValues dic) {
        try {
            for(int i=0;i<arr.size();i++) {
                if(arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    return;
                }
            }
            arr.add(dic);
        }catch (Exception e) {
            System.out.println("checkAndWriteToArr Exception:" + e);
        }
    }
}
