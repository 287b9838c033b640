/*
 * Shows a complaint screen with two swipeable pages, chosen by a segmented header: page 0 is a
 * form that posts a complaint kind, respondent and content, and page 1 is a pull-to-refresh, paged
 * list of the user's complaints. The header and the PageScrollView keep each other in step: a
 * column click selects the page, and changeToPage selects the column and records columnIndex. Page
 * contents are built on first need by drawColumnSonView, cached in columnSonViewDic under
 * columnSign keys, and moved into whichever page container the scroll view supplies. Requests go
 * through apiRequest with the callback method's name as a string, and each callback posts to
 * myHandler before touching views. List loads happen on the first swipe to page 1, on
 * pull-to-refresh and when scrolling reaches the end.
 */
package android.fly.com.flytruckuser.truckuser;

import android.app.Activity;
import android.content.ContentValues;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyButton;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.MySegColumn;
import android.fly.com.flytruckuser.myview.MySegColumnListener;
import android.fly.com.flytruckuser.myview.PageScrollView;
import android.fly.com.flytruckuser.myview.PageScrollViewListener;
import android.fly.com.flytruckuser.myview.PopView;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.fly.com.flytruckuser.myview.SelectView;
import android.fly.com.flytruckuser.myview.SelectViewListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckUserComplain extends MyFragment {

    /** 返回一个 setContentView(…)中使用的View视图 **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 载入xml中的UI资源
        return inflater.inflate(R.layout.truckuser_complain, container, false);
    }

    /** 与Activity相关联时调用 **/
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //只在首次创建时执行
        if (isFirstStart) {
            // Because of the isFirstStart guard, these values outlive a re-created view: the last
            // chosen column and the cached page views are reused, and defaultPage restores the
            // page that was showing.
            columnIndex = 0;
            columnNameArr = new ArrayList<String>();
            columnNameArr.add("我要投诉");
            columnNameArr.add("我的回复");
            // Keyed by columnSign(pageIndex), so each page's content is inflated at most once
            // while this fragment instance lives.
            columnSonViewDic = new HashMap<String, View>();
        }

        //绑定本xml相应id控件
        mySegColumn = (MySegColumn) findViewById(R.id.MySegColumn);

        //设置监听事件
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            // The index argument is not used; mySegColumnItemClick reads
            // mySegColumn.itemSelectedIndex instead.
            public void itemClick(int index) { mySegColumnItemClick(index); }
        });

        // The order matters: mySegColumn must be bound before drawTopView, and the header is set
        // up before the pages so that changeToPage can sync the header.
        setNavigationTitle("投诉建议");
        setBackButtonDefault();
        drawTopView(); //绘制顶部
        drawPageScrollView(); //绘制分页视图
    }

    /** Fragment类销毁时会调用 **/
    public void onDestroy() {
        // Hides the keyboard before teardown; this does nothing when the form page was never
        // built.
        hiddenKeyboard();
        super.onDestroy();
    }

    /*=====================================================================================
    MySegColumn 显示顶部分栏
    =====================================================================================*/
    private Integer columnIndex; //记录当前选中columnIndex
    /**
     * Two entries, so both the header and the scroll view have two pages.
     */
    private ArrayList<String> columnNameArr; //各栏目名称
    private MySegColumn mySegColumn = null;
    //绘制顶部
    public void drawTopView() {
        mySegColumn.setDefault(2);
        mySegColumn.itemTitleArr = columnNameArr;
        mySegColumn.itemSelectedIndex = columnIndex;
        // Integer division shares the screen width minus 40 between the columns, for example (1080
        // - 40) / 2 = 520 per column.
        mySegColumn.itemWidth = (MyFunction.screenWidth - 40) / columnNameArr.size();
        mySegColumn.reloadData();
    }
    //Column点击事件
    public void mySegColumnItemClick(int itemIndex) {
        // Only switches when the page differs from the column. Because changeToPage likewise
        // selects the column only when it differs, the two listeners do not keep triggering each
        // other.
        if (pageScrollView.nowPage != mySegColumn.itemSelectedIndex)
            pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
    }

    /*=====================================================================================
    PageScrollView 显示分页视图
    =====================================================================================*/
    private PageScrollView pageScrollView = null;
    /**
     * Holds the content views and not the page containers, so that content such as typed form text
     * survives when the scroll view supplies a different container.
     */
    private HashMap<String, View> columnSonViewDic = null; //记录PageScrollView各分页view
    //绘制PageScrollView
    public void drawPageScrollView() {
        //绑定本xml相应id控件
        pageScrollView = (PageScrollView) findViewById(R.id.PageScrollView);
        //设置监听事件
        pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {

            //设置滚动视图每一页的视图
            public View viewForPage(int pageIndex) {
                // Builds a fresh container for the page and fills it with the cached content,
                // creating that content first if this page has none yet.
                LinearLayout rowPageView;
                String viewSign = columnSign(pageIndex);
                //判断页内部视图是否绘制过，若没有就新建一份
                if (!columnSonViewDic.containsKey(viewSign))
                    columnSonViewDic.put(viewSign, drawColumnSonView(pageIndex));
                //生成PageScrollView的分页视图
                rowPageView = (LinearLayout) mInflater.inflate(R.layout.public_linearlayout, null, false);
                //让本次调用的视图，成为PageScrollView的分页视图的填充，所以要把原来父视图的本视图清除
                LinearLayout rowParent = (LinearLayout) columnSonViewDic.get(viewSign).getParent();
                // An Android view can have only one parent, and addView throws if the cached view
                // is still attached to the container that last held it.
                if (rowParent != null) rowParent.removeView(columnSonViewDic.get(viewSign));
                rowPageView.addView(columnSonViewDic.get(viewSign));
                //返回
                return rowPageView;
            }

            //PageScrollView总页数
            public int totalPage() {
                // One page per column name.
                return columnNameArr.size();
            }
            //设置是否显示及样式
            public boolean showPageControll() {
                return false;
            }
            //设置默认次第几页
            public int defaultPage() {
                // Uses the remembered columnIndex, so a re-created view opens on the page last
                // shown.
                return columnIndex;
            }
            //设置自动滚动秒数：0表示不自动滚动
            public int autoScrollSeconds() { return 0;}

            //移动偏移改变时调用
            public void changeViewTag(View view, int fromPageIndex, int toPageIndex) {
                // Unlike viewForPage, this reuses the container it is given: it empties the
                // container, then moves the cached content for toPageIndex into it.
                try {
                    String viewSign = columnSign(toPageIndex);
                    //判断页内部视图是否绘制过，若没有就新建一份
                    if (!columnSonViewDic.containsKey(viewSign))
                        columnSonViewDic.put(viewSign, drawColumnSonView(toPageIndex));
                    LinearLayout rowPageView = (LinearLayout) view;
                    rowPageView.removeAllViews();
                    //让本次调用的视图，成为PageScrollView的分页视图的填充，所以要把原来父视图的本视图清除
                    LinearLayout rowParent = (LinearLayout) columnSonViewDic.get(viewSign).getParent();
                    if (rowParent != null) rowParent.removeView(columnSonViewDic.get(viewSign));
                    rowPageView.addView(columnSonViewDic.get(viewSign));
                } catch (Exception ex) {
                    // Failures here are only printed, and the container may be left empty.
                    System.out.println(ex);
                }
            }

            //页跳转成功时调用
            public void changeToPage(int pageIndex) {
                //同步滑动结果到页签
                if (mySegColumn.itemSelectedIndex != pageIndex) mySegColumn.selectItem(pageIndex);
                // Stored so that defaultPage restores this page later. Page 1 fetches its first
                // list page only while the adapter reports a first load, so later swipes do not
                // refetch.
                columnIndex = pageIndex; //记录当前第几列
                //滚到第二页，且是初次加载
                if (pageIndex == 1 && adapter.isFirstLoad()) loadList(1);
            }
        });
        // Builds the pages; viewForPage and defaultPage are consulted from here on.
        pageScrollView.reloadData();
    }

    /*=====================================================================================
    绘制PageScrollView分页载体
    =====================================================================================*/
    //当前view页中所包含的View
    private Button submitButton = null;
    /**
     * Left package-visible; it is null until page 1 is built, and refreshList checks for that.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * These form fields are assigned only when page 0 is built, which is why hiddenKeyboard checks
     * for null first.
     */
    private SelectView kindSelectView = null;
    private EditText respondentEditText = null;
    private EditText contentEditText = null;
    /**
     * Page 0 gets the complaint form, and every other index gets the refreshable list. Each call
     * overwrites the matching fields, so callers rely on the cache to call it only once per page.
     */
    public View drawColumnSonView(int pageIndex) {
        /**==================================================
         * 根据 pageIndex 的值绘制分页内容
         *===============================================**/
        View rowSubView = null; //定义一个通用的View
        if (pageIndex == 0) {
            /**---绘制布局0start-------------------------------------------------------------------------*/
            rowSubView = mInflater.inflate(R.layout.truckuser_complain_submit, null, false);
            //设置自适应充满屏幕
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Fills the page container in both directions.
            rowSubView.setLayoutParams(layoutParams);
            rowSubView.setTag(pageIndex);
            //获取本xml对应id的控件
            kindSelectView = (SelectView) rowSubView.findViewById(R.id.KindSelectView);
            // Five fixed complaint kinds.
            kindSelectView.itemTitleArr = myFunc.strArrToList(new String[]{"片区经理", "供水站", "物流调度", "财务结算", "其它"});
            kindSelectView.itemPopTitle = "请选择投诉类型";
            kindSelectView.itemPerRowBtnCount = 1;
            kindSelectView.itemTitleMinWidth = 100;
            // The popup is looked up in the fragment's own layout, not in rowSubView, so it can
            // overlay the whole screen.
            kindSelectView.itemPopView = (PopView) findViewById(R.id.PopView);
            // Single selection matters: submitButtonClick reads only element 0 of the selected
            // titles.
            kindSelectView.setSingleSelect();
            kindSelectView.reloadData();
            // Set after reloadData, which is what creates or fills itemTitleLabel.
            kindSelectView.itemTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            //设置Kind事件
            kindSelectView.setSelectViewListener(new SelectViewListener() {
                //控件弹窗触发前
                public void selectViewPopViewWillShow() {
                    // Closes the keyboard so it does not cover the kind popup.
                    hiddenKeyboard();
                }
                public void selectViewPopViewWillHidden() {}
                public void selectViewItemSelectedChange() {}
                public boolean selectViewItemAllowClick(MyButton btn) {
                    // Every kind may be chosen.
                    return true;
                }
                public void selectViewPopViewDidShow() {}
                public void selectViewPopViewDidHidden() {}
            });
            respondentEditText = (EditText) rowSubView.findViewById(R.id.Respondent);
            contentEditText = (EditText) rowSubView.findViewById(R.id.Content);
            submitButton = (Button) rowSubView.findViewById(R.id.SubmitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitButtonClick();
                }
            });
        } else {
            /**---绘制布局1start-------------------------------------------------------------------------*/
            pullRefreshView = (PullRefreshView) mInflater.inflate(R.layout.public_pullrefreshview, null, false);
            //设置自适应充满屏幕
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pullRefreshView.setLayoutParams(layoutParams);
            pullRefreshView.setTag(pageIndex); //给本View设置Tag值
            // The adapter is given this same list instance; loadListCall fills dataList and hands
            // it back through setList. Any list method called before page 1 is built would meet a
            // null adapter.
            dataList = new ArrayList<ContentValues>();
            adapter = new TruckUserComplainAdapter(myContext, dataList);
            //绑定本xml相应id控件
            ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) { }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Loads more once the last row is visible, for example first 3 + visible 8 >=
                    // total 11, while the adapter reports a next page. A list of zero or one row
                    // never triggers this. onScroll fires many times, so repeats are held back by
                    // loadList's isStarting check and by the ID de-duplication.
                    if (totalItemCount > 1 && (firstVisibleItem + visibleItemCount >= totalItemCount) && adapter.hasNextPage()) {
                        loadNextPage();
                    }
                }
            });
            pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
                public void onRefresh(PullRefreshView rootView) {
                    //延迟200毫秒后刷新列表
                    myHandler.postDelayed(new Runnable() {
                        public void run() {
                            refreshList();
                        }
                    }, 200);
                }
            });
            rowSubView = pullRefreshView;
        }


        /**---统一生成容器start-------------------------------------------------------------------------*/
        return rowSubView;
    }
    /*=====================================================================================
    PageScrollView，分页标识
    =====================================================================================*/
    public String columnSign(int pageIndex) {
        // For example, page 1 gives "TruckUserComplain_1".
        return "TruckUserComplain_" + pageIndex;
    }

    /** ========== 以下是自定义函数集 ========== **/

    //收键盘
    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The two edit texts are assigned together when page 0 is built, so a null check on one is
        // enough.
        if (respondentEditText != null) {
            imm.hideSoftInputFromWindow(respondentEditText.getWindowToken(), 0); //强制隐藏键盘
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); //强制隐藏键盘
            respondentEditText.clearFocus();
            contentEditText.clearFocus();
        }
    }

    /*
    * 清空输入
    * */
    public void clearInput(){
        respondentEditText.setText("");
        contentEditText.setText("");
    }

    //提交按钮
    public void submitButtonClick() {
        // Any exception while building the request ends the method without a message and without
        // sending anything.
        try {
            //校验
            if (respondentEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入投诉对象！");
                respondentEditText.requestFocus();
                return;
            }
            if (contentEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入投诉内容！");
                contentEditText.requestFocus();
                return;
            }
            hiddenKeyboard();
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            // MainUrl and LessUrl give two base addresses, and ScriptPath names the endpoint; the
            // Token comes from the stored user detail.
            requestDataDic.put("MainUrl",  "https://api.primary.example/");
            requestDataDic.put("LessUrl",  "https://api.secondary.example/");
            requestDataDic.put("ScriptPath", "api/truckuser/ComplainAdd.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Kind", kindSelectView.itemSelectedTitleArr().get(0));
            requestDataDic.put("Respondent", respondentEditText.getText().toString());
            requestDataDic.put("Content", contentEditText.getText().toString());
            // Started here and stopped in submitCall. While it runs, loadList drops list requests.
            loadingView.startAnimation();
            // The reply arrives in the method whose name is passed here, submitCall.
            apiRequest.post(requestDataDic, "submitCall");
        } catch (Exception ex) {
        }
    }

    //提交按钮网络回调
    public void submitCall(final ContentValues requestDataDic , final String returnText){
        // The reply is handled through myHandler, so loadingView, dropHUD and the edit texts are
        // touched from the handler's thread.
        myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                // An empty reply counts as a network failure.
                if(returnText.length() != 0){
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);//字符串转换为json对象
                        // A reply without Result only stops the animation and shows nothing.
                        if(jsonObject.has("Result")){
                            // Result 1 means accepted: stored user data is refreshed if RowUser is
                            // present, the server message is shown, the form is cleared, and
                            // adapter.pageArr is set to null.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject  rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                clearInput();
                                adapter.pageArr = null;
                            } else if (jsonObject.getInt("Result") == -1) {
                                // Result -1 clears the stored user and sends it through the login
                                // check. Any other value shows the server's Message.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException ex) {
                        // Malformed JSON is reported as a network failure.
                        dropHUD.showNetworkFail();
                    }
                }else{
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    /*
        * 我的投诉列表逻辑代码
        * */
    private List<ContentValues> dataList = null;
    private TruckUserComplainAdapter adapter = null;
    //下拉刷新
    public void refreshList() {
        try {
            // When offline the refresh spinner is ended here, because no callback will arrive to
            // end it.
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) pullRefreshView.finishRefresh();
            } else {
                // A refresh always reloads from page 1, which replaces the whole list in
                // loadListCall.
                loadList(1);
            }
        } catch (Exception ex) {
        }
    }
    //加载翻页数据
    public void loadNextPage() {
        try {
            if (adapter.hasNextPage()) {
                // Asks for the page number the adapter says comes next.
                loadList(adapter.getNextPage());
            }
        } catch (Exception ex) {
        }
    }
    //加载数据
    public void loadList(int page) {
        // When offline this only shows a message; when a loading animation is already running, the
        // request is dropped without any message.
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else if (!loadingView.isStarting) {
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl",  "https://api.primary.example/");
            requestDataDic.put("LessUrl",  "https://api.secondary.example/");
            requestDataDic.put("ScriptPath", "api/truckuser/ComplainList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            // Requests 10 rows per page.
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize", 10);
            // The animation starts after the request is handed off, and loadListCall stops it.
            apiRequest.get(requestDataDic, "loadListCall");
            loadingView.startAnimation();
        }
    }
    //加载数据回调
    public void loadListCall(final ContentValues requestDataDic , final String returnText){
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);//字符串转换为json对象
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                // A missing ResultArr or PageArr throws and ends in the catch
                                // below. pageArr is set before getThisPage is consulted.
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                // Page 1 replaces the list; any later page is appended, skipping
                                // rows whose ID is already present.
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
                                // The refreshed list is handed to the adapter, then the ListView
                                // is told to redraw.
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception ex) {
                    // Every failure here, including missing fields, is shown as a network failure.
                    System.out.println("loadListCall Exception A:" + ex);
                    dropHUD.showNetworkFail();
                } finally {
                    // Runs on every outcome, so the spinner and the animation never stay on.
                    // pullRefreshView must exist by now, since the list page built the adapter.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
    //在dataList列表里添加dataDic，ID已存在时不添加
    public void checkAndWriteToArr(List<ContentValues> dataList, ContentValues dataDic) {
        try {
            for (int i = 0; i < dataList.size(); i++) {
                // A linear scan that compares boxed IDs with equals. For example, with IDs 5 and 6
                // present, an incoming 6 returns without adding and an incoming 7 is appended. A
                // row without an ID throws, the exception is caught and printed, and the new row
                // is not added.
                if (dataList.get(i).getAsInteger("ID").equals(dataDic.getAsInteger("ID"))) {
                    return;
                }
            }
            // Reached only when no existing row shares the ID.
            dataList.add(dataDic);
        } catch (Exception ex) {
            System.out.println("checkAndWriteToArr Exception:" + ex);
        }
    }
}
