/*
 * Shows the user's truck orders in two swipeable columns, each a pull-to-refresh list with its own
 * adapter and row list. A segmented header and a PageScrollView are kept on the same index, and
 * each page's view is built once by drawColumnSonView and cached in maps keyed by columnSign(tag).
 * loadList sends a paged GET with Kind set to the column index, and loadListCall either replaces
 * or appends that column's rows, depending on the page the response reports. The shared
 * loadingView doubles as a busy flag: while it animates, loadList and submitData return at once,
 * so only one request runs at a time. A row button in the adapter calls buttonClick by name, which
 * posts an order operation and then reloads page 1.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.inc.SoundService;
import android.fly.com.flytruckuser.myui.MyFragment;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruckUserOrderIndex extends MyFragment {
    private MySegColumn mySegColumn = null;
    private PageScrollView pageScrollView = null;
    /**
     * Caches each column's PullRefreshView so that moving between pages reuses the same list and
     * its loaded rows instead of rebuilding them.
     */
    private HashMap<String, PullRefreshView> columnSonViewDic = null;
    /**
     * Holds the same views as columnSonViewDic, but it is filled inside drawColumnSonView and read
     * by the request callbacks to end the pull-to-refresh indicator.
     */
    private HashMap<String, PullRefreshView> pullRefreshViewHashMap = null;
    /**
     * Each list stored here is the same instance handed to that column's adapter, so changing it
     * in loadListCall changes what the adapter shows.
     */
    private HashMap<String, List<ContentValues>> dataListHashMap = null;
    private HashMap<String, TruckUserOrderIndexAdapter> adapterHashMap = null;

    /**
     * Also sent as Kind in requests, so it must match the page on screen; changeToPage updates it.
     */
    private Integer columnIndex;//当前栏目索引
    private ArrayList<String> columnNameArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_order_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The maps, titles and broadcast receiver are created only on the first start; on later
        // calls the existing maps, cached views and columnIndex are kept, while the views below
        // are looked up again.
        if (this.isFirstStart) {
            this.columnIndex = 0;
            this.columnNameArr = new ArrayList<String>();
            this.columnNameArr.add("配送中");
            this.columnNameArr.add("已完成");

            this.columnSonViewDic = new HashMap<String, PullRefreshView>();
            this.pullRefreshViewHashMap = new HashMap<String, PullRefreshView>();
            this.dataListHashMap = new HashMap<String, List<ContentValues>>();
            this.adapterHashMap = new HashMap<String, TruckUserOrderIndexAdapter>();
            this.registerBroadcast();//注册广播接收器
        }

        this.mySegColumn = (MySegColumn) this.findViewById(R.id.MySegColumn);
        this.mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });
        this.setNavigationTitle("订单");//设置导航条标题
        this.drawTopView();//绘制顶部视图
        this.drawPageScrollView();

        // drawColumnSonView also schedules a delayed load for the current column; while the first
        // request is still in flight, the busy check in loadList drops the second.
        this.loadList(this.columnIndex, 1);//加载列表
    }

    @Override
    protected void receiveBroadcastUserLogin(Context context, Intent intent) {
        super.receiveBroadcastUserLogin(context, intent);

        // Before the reload, the pull indicator and spinner are stopped; otherwise loadList would
        // treat the running spinner as a request in flight and return without loading.
        String columnSign = this.columnSign(this.columnIndex);
        PullRefreshView pullRefreshView = this.pullRefreshViewHashMap.get(columnSign);
        pullRefreshView.finishRefresh();
        if (this.loadingView.isStarting == true) {
            this.loadingView.stopAnimation();
        }

        this.loadList(this.columnIndex, 1);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();

        //可见时重新加载当前栏目列表
        if (this.isTrueVisible() == true) {
            // Deferred by 200 ms so the back-stack change can settle first; any exception is
            // swallowed, for example when the column views have not been built yet.
            this.myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String columnSign = columnSign(columnIndex);
                        PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSign);
                        pullRefreshView.finishRefresh();
                        if (loadingView.isStarting == true) {
                            loadingView.stopAnimation();
                        }

                        loadList(columnIndex, 1);
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }
    }

    public void drawTopView() {
        this.mySegColumn.setDefault(2);
        this.mySegColumn.itemTitleArr = this.columnNameArr;
        this.mySegColumn.itemSelectedIndex = this.columnIndex;
        // The header width minus 40 is split evenly, with integer division: a 1080-pixel screen
        // gives (1080 - 40) / 2 = 520 per item.
        this.mySegColumn.itemWidth = (MyFunction.screenWidth - 40) / this.columnNameArr.size();
        this.mySegColumn.reloadData();
    }

    public void mySegColumnItemClick(int itemIndex) {
        // Uses the header's own selected index rather than itemIndex, and scrolls only when the
        // page differs, so a tap on the current item does nothing.
        if (this.pageScrollView.nowPage != this.mySegColumn.itemSelectedIndex) {
            this.pageScrollView.selectPage(this.mySegColumn.itemSelectedIndex);
        }
    }

    public void drawPageScrollView() {
        //绘制内容区域
        this.pageScrollView = (PageScrollView) this.findViewById(R.id.PageScrollView);
        this.pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int index) {
                //绘制内容子视图
                String columnSign = columnSign(index);
                // The column view is built only the first time its page is requested and is reused
                // after that.
                if (columnSonViewDic.containsKey(columnSign) == false) {
                    columnSonViewDic.put(columnSign, drawColumnSonView(index));
                }

                LinearLayout contentview = (LinearLayout) mInflater.inflate(R.layout.public_linearlayout, null, false);

                // A View can have only one parent, so the cached view is detached from its old
                // wrapper first; adding it while still attached makes addView throw.
                LinearLayout columnSonViewParent = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                if (columnSonViewParent != null) {
                    columnSonViewParent.removeView(columnSonViewDic.get(columnSign));
                }

                contentview.addView(columnSonViewDic.get(columnSign));
                return contentview;
            }

            @Override
            public int totalPage() {
                //系统会自动调用
                return columnNameArr.size();
            }

            @Override
            public boolean showPageControll() {
                return false;
            }

            @Override
            public int defaultPage() {
                return columnIndex;
            }

            // Reuses an existing wrapper for another page: the wrapper is emptied and filled with
            // the target column's cached view, built first if needed.
            @Override
            public void changeViewTag(View view, int fromTag, int toTag) {
                //更换视图标签值
                try {
                    String columnSign = columnSign(toTag);
                    if (columnSonViewDic.containsKey(columnSign) == false) {
                        columnSonViewDic.put(columnSign, drawColumnSonView(toTag));
                    }

                    LinearLayout contentview = (LinearLayout) view;
                    contentview.removeAllViews();

                    LinearLayout columnSonViewParent = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                    if (columnSonViewParent != null) {
                        columnSonViewParent.removeView(columnSonViewDic.get(columnSign));
                    }

                    contentview.addView(columnSonViewDic.get(columnSign));
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            @Override
            public void changeToPage(int currentPage) {
                //更换到新视图
                if (mySegColumn.itemSelectedIndex != currentPage) {
                    mySegColumn.selectItem(currentPage);
                }

                // columnIndex is set before the load so that Kind and the later callbacks refer to
                // the new column; every page change reloads page 1.
                columnIndex = currentPage;
                loadList(columnIndex, 1);
            }

            @Override
            public int autoScrollSeconds() {
                return 0;
            }
        });
        this.pageScrollView.reloadData();
    }

    /**
     * Builds one column: a pull-to-refresh view holding a ListView, a row list and an adapter. All
     * three are registered under the column key before the listeners are attached, because the
     * callbacks look them up by that key.
     */
    public PullRefreshView drawColumnSonView(int tag) {
        final String columnSign = this.columnSign(tag);

        PullRefreshView pullRefreshView = (PullRefreshView) this.mInflater.inflate(R.layout.public_pullrefreshview, null, false);
        pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        pullRefreshView.setTag(tag);

        final List<ContentValues> dataList = new ArrayList<ContentValues>();
        final TruckUserOrderIndexAdapter adapter = new TruckUserOrderIndexAdapter(this.myContext, dataList);
        adapter.tag = tag;
        // Lets the adapter's row buttons call buttonClick on this fragment by name.
        adapter.callObject = this;

        final ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        this.dataListHashMap.put(columnSign, dataList);
        this.adapterHashMap.put(columnSign, adapter);
        this.pullRefreshViewHashMap.put(columnSign, pullRefreshView);

        //滚动到底部触发加载下一页事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible and the list has more than one row. For
                // example, with 10 rows, the first visible row at 6 and 4 visible, 6 + 4 >= 10
                // triggers it. onScroll fires repeatedly, but repeat requests are dropped by the
                // busy check in loadList.
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (adapter.hasNextPage()) {
                        loadNextPage(tag);//加载下一页
                    }
                }
            }
        });

        //下拉刷新视图事件
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(final PullRefreshView view) {
                // The refresh is deferred by 200 ms; refreshList itself ends the indicator when
                // there is no network.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList(tag);
                    }
                }, 200);
            }
        });

        //列表单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps open the order detail only for a logged-in user.
                if (user.isLogin()) {
                    listBtnClick(adapter, position);
                }
            }
        });

        //延迟加载当前栏目列表
        this.myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The load runs 500 ms later and only if this column is still the current one when
                // the delay ends.
                if (tag == columnIndex) {
                    loadList(columnIndex, 1);//加载列表
                }
            }
        }, 500);

        return pullRefreshView;
    }

    /**
     * Map key for a column, for example tag 1 gives "TruckUserOrderIndex_1".
     */
    public String columnSign(int tag) {
        return "TruckUserOrderIndex_" + tag;
    }

    /**
     * Opens the detail fragment with the row's ID passed as "TruckUserOrderID"; a null row or any
     * exception just ends the call.
     */
    public void listBtnClick(TruckUserOrderIndexAdapter adapter, int position) {
        try {
            ContentValues rowValue = adapter.getItem(position);
            if (rowValue == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("TruckUserOrderID", rowValue.getAsString("ID"));
            this.startFragment(new TruckUserOrderDetail(), bundle);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Reached from the adapter through myFunc.callMethod with the pressed button, whose tag holds
     * that row's ContentValues. Only a button whose text equals the completion label submits an
     * "OrderComplete" operation, with empty Data.
     */
    public void buttonClick(View view) {
        try {
            Button button = (Button) view;
            ContentValues rowValues = (ContentValues) view.getTag();

            if (button.getText().equals("完成订单") == true) {
                this.submitData("OrderComplete", rowValues.getAsString("ID"), "");
            }
        } catch (Exception e) {
            System.err.println("buttonClick Exception:" + e);//报错
        }
    }

    /**
     * Returns at once while any request is animating. The request carries the current column as
     * Kind and the stored coordinates, and its response is routed to submitDataCall, which is
     * passed by name.
     */
    public void submitData(String Operation, String TruckUserOrderID, String Data) {
        if (this.loadingView.isStarting) {
            return;
        }
        ContentValues rowUser = this.user.detail();

        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://api.main.example/");
        requestDataDic.put("LessUrl", "https://api.backup.example/");
        requestDataDic.put("ScriptPath", "api/truckuser/OrderOperation.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("Operation", Operation);
        requestDataDic.put("TruckUserOrderID", TruckUserOrderID);
        requestDataDic.put("Data", Data);
        requestDataDic.put("Kind", this.columnIndex);
        requestDataDic.put("Latitude", MyFunction.latitude);
        requestDataDic.put("Longitude", MyFunction.longitude);

        this.loadingView.startAnimation();
        this.apiRequest.post(requestDataDic, "submitDataCall");
    }

    /**
     * Runs on myHandler. The spinner is stopped first, because the loadList call below would
     * otherwise see a request still in flight and skip the reload.
     */
    public void submitDataCall(final ContentValues requestDataDic, final String returnText) {
        this.myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingView.isStarting == true) {
                        loadingView.stopAnimation();
                    }

                    // An empty reply is treated as a network failure, and a reply without "Result"
                    // is ignored; anything else reloads page 1 of the current column, whatever the
                    // outcome.
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(returnText);
                    if (jsonObject.has("Result") == false) {
                        return;
                    }

                    loadList(columnIndex, 1);

                    if (jsonObject.getInt("Result") == 1) {  // 数据提交成功，读取返回的RowUser
                        if (jsonObject.has("RowUser") == true) { // 写入用户信息
                            JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                            user.writeUserDic(rowUser);
                        }

                        dropHUD.showSuccessText(jsonObject.getString("Message"));
                    } else if (jsonObject.getInt("Result") == -1) {  // 登录过期...
                        user.clearUserDic();
                        user.checkLogin(fragmentManager);
                    } else {
                        dropHUD.showFailText(jsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    System.out.println("submitDataCall Exception:" + e);
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    //下载最新一页数据
    public void refreshList(int tag) {
        // When offline, no request will ever end the pull indicator, so it is ended here;
        // otherwise page 1 of that column is loaded.
        try {
            if (!myFunc.isEnableInternet(this.myContext)) {
                this.dropHUD.showNoNetworkFail();
                String columnSign = columnSign(tag);
                PullRefreshView pullRefreshView = this.pullRefreshViewHashMap.get(columnSign);
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                this.loadList(tag, 1);
            }
        } catch (Exception e) {

        }
    }

    //下载下一页数据
    public void loadNextPage(int tag) {
        try {
            String columnSign = this.columnSign(tag);
            TruckUserOrderIndexAdapter adapter = adapterHashMap.get(columnSign);
            // The page number comes from the adapter's paging data, which loadListCall sets from
            // the last response's PageArr.
            if (adapter != null && adapter.hasNextPage()) {
                this.loadList(tag, adapter.getNextPage());//加载列表
            }
        } catch (Exception e) {

        }
    }

    //下载列表
    public void loadList(int tag, int page) {
        // Guards run in order: login, network, then busy. In the busy case the column's pull
        // indicator is ended here, because no response will arrive to end it.
        if (!this.user.isLogin()) {
            return;
        }
        if (!myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
            return;
        }

        if (this.loadingView.isStarting) {
            PullRefreshView pullRefreshView = this.pullRefreshViewHashMap.get(columnSign(tag));
            if (pullRefreshView != null) {
                pullRefreshView.finishRefresh();
            }
            return;
        }

        ContentValues rowUser = this.user.detail();

        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://api.main.example/");
        requestDataDic.put("LessUrl", "https://api.backup.example/");
        requestDataDic.put("ScriptPath", "api/truckuser/OrderList.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("Kind", tag);
        requestDataDic.put("Page", page);
        // Asks for 10 rows per page; the next page number is derived from the PageArr the server
        // returns.
        requestDataDic.put("PageSize", 10);

        this.apiRequest.get(requestDataDic, "loadListCall");
        this.loadingView.startAnimation();
    }

    //下载列表返回信息
    public void loadListCall(final ContentValues requestDataDic, final String returnText) {
        this.myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String columnSign = columnSign(requestDataDic.getAsInteger("Kind"));
                    PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSign);
                    TruckUserOrderIndexAdapter adapter = adapterHashMap.get(columnSign);
                    List<ContentValues> dataList = dataListHashMap.get(columnSign);

                    try {
                        if (returnText.length() == 0) {
                           dropHUD.showNetworkFail();
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result") == false) {
                            return;
                        }

                        if (jsonObject.getInt("Result") != 1) {
                            if (jsonObject.getInt("Result") == -1) {// 登录过期...
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                                return;
                            }

                            dropHUD.showFailText(jsonObject.getString("Message"));
                            return;
                        }

                        if (jsonObject.has("RowUser") == true) {//写入用户信息
                            JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                            user.writeUserDic(rowUser);
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                        adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                        // Page 1 replaces the column's rows. Later pages are appended through
                        // checkAndWriteToArr, which skips rows whose ID is already listed, so a
                        // page that overlaps an earlier one adds no duplicates.
                        if (adapter.getThisPage() == 1) {  //清空数据重新读取  第一页
                            dataList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                            }
                        }

                        // The same list object is put back and given to the adapter, so the
                        // adapter and the map keep sharing it.
                        dataListHashMap.put(columnSign, dataList);
                        adapter.setList(dataList);
                        adapter.notifyDataSetChanged();

                        //加载成功后停止提示音
                        try {
                            // After a successful load, any SoundService playback is stopped; a
                            // failure here is ignored.
                            Intent intent = new Intent(myContext, SoundService.class);
                            intent.putExtra("Playing", false);
                            myContext.stopService(intent);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        System.out.println("loadListCall Exception B:" + e);
                        dropHUD.showNetworkFail();
                    } finally {
                        pullRefreshView.finishRefresh();
                        if (loadingView.isStarting == true) {
                            loadingView.stopAnimation();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                }
            }
        });
    }

    /**
     * Scans the list linearly and appends dic only if no existing row has the same integer ID.
     * With IDs 5 and 6 listed, an incoming 6 is skipped and a 7 is appended. A row missing ID
     * throws, and the exception is printed, so that row is dropped.
     */
    public void checkAndWriteToArr(List<ContentValues> arr, ContentValues dic) {
        try {
            boolean isHave = false;
            for (int i = 0; i < arr.size(); i++) {
                ContentValues rowValues = arr.get(i);

                if (rowValues.getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    isHave = true;
                    break;
                }
            }

            if (isHave == false) {
                arr.add(dic);
            }
        } catch (Exception e) {
            System.out.println("checkAndWriteToArr Exception:" + e);
        }
    }

    //打开通过链接
    @Override
    public void openByLinkUrl(JSONObject linkDic) {
        super.openByLinkUrl(linkDic);

        try {
            // Opening from a link reloads page 1 of the current column.
            this.loadList(this.columnIndex, 1);
        } catch (Exception e) {

        }
    }

}
