/*
 * Shows a two-page withdrawal screen whose pages are switched by a segmented header and a paging
 * scroll view: page 0 is a form with the driver's bank details, balance and an amount field, and
 * page 1 is a paged, pull-to-refresh list of past withdrawals. Header taps move the pager, and
 * pager changes move the header back, store columnIndex, then either load the first history page
 * or refresh the form fields. Each page's content view is built once, cached in columnSonViewDic
 * and moved into whichever wrapper the pager supplies. Submitting and list loading send requests
 * through apiRequest, passing the callback method name as a string; the callbacks switch to
 * myHandler before touching views and write any returned RowUser into the cached user data.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.MyNumEditText;
import android.fly.com.flytruckuser.myview.MySegColumn;
import android.fly.com.flytruckuser.myview.MySegColumnListener;
import android.fly.com.flytruckuser.myview.PageScrollView;
import android.fly.com.flytruckuser.myview.PageScrollViewListener;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//定义类
public class TruckUserCash extends MyFragment {
    //定义组件
    private MySegColumn mySegColumn = null;
    /**
     * Pager holding the two pages; mySegColumnItemClick compares its nowPage with the header's
     * selection before moving it.
     */
    private PageScrollView pageScrollView = null;
    /**
     * Cache of each page's content view, keyed by columnSign(page); it is created only on first
     * start, so the built views are reused when onActivityCreated runs again.
     */
    private HashMap<String,View> columnSonViewDic = null;
    //定义变量
    private Integer columnIndex;        //当前栏目的索引值
    /**
     * Tab titles; the list size is both the number of header items and the pager's page count, and
     * it divides the header width in drawTopView.
     */
    private ArrayList<String> columnNameArr;
    //定义提现信息组件
    private TextView bankNameTextView = null;
    private TextView userNameTextView = null;
    private TextView bankNumTextView = null;
    private TextView totalLeftTextView = null;
    /**
     * Also read by hiddenKeyboard, clearInput and the submit flow, so each of these depends on
     * page 0 having been built.
     */
    private MyNumEditText amountEditText = null;
    private Button submitButton = null;
    //定义提现记录组件
    PullRefreshView pullRefreshView = null;
    //定义提现数据变量
    private List<ContentValues> dataList = null;                     //记录数据列表
    /**
     * Created only when page 1's view is drawn; changeToPage and loadListCall use it, so page 1
     * must be built before they run for it.
     */
    private TruckUserCashAdapter adapter = null;                     //适配器

    //重写onCreateView方法
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Not attached here (false), because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.truckuser_cash,container,false);
    }

    //重写onActivityCreated方法
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化赋值
        if (isFirstStart){
            // Runs only on first start; later calls keep the last tab index and the cached page
            // views, so the pager reopens where it was left.
            columnIndex = 0;
            columnNameArr = new ArrayList<String>();
            columnNameArr.add("我要提现");
            columnNameArr.add("提现记录");
            //定义columnSonViewDic
            columnSonViewDic = new HashMap<String,View>();
        }
        //定义样式
        mySegColumn = (MySegColumn) findViewById(R.id.MySegColumn);
        // Header taps go to mySegColumnItemClick, which moves the pager; the pager's changeToPage
        // then completes the switch.
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });
        //设置导航栏参数
        this.setNavigationTitle("申请提现");
        this.setBackButtonDefault();
        //顶部栏目组件
        drawTopView();
        //绘制内容区的容器
        drawPageScrollView();
    }

    //重写onDestroy方法
    @Override
    public void onDestroy() {
        // Hides the keyboard first, while the amount field can still provide its window token.
        hiddenKeyboard();
        super.onDestroy();
    }

    //重写栈变化时候的事件
    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // When this fragment becomes the visible one again after another fragment is popped, the
        // balance and bank fields are refilled from the current user data.
        if (isTrueVisible()){
            showCashInfo();
        }
    }

    //顶部栏目组件
    public void drawTopView(){
        mySegColumn.setDefault(2);
        mySegColumn.itemTitleArr = columnNameArr;
        mySegColumn.itemSelectedIndex = columnIndex;
        // Screen width minus 40, split evenly over the tabs with integer division; for example a
        // 1080 wide screen gives (1080-40)/2 = 520 per tab.
        mySegColumn.itemWidth = (MyFunction.screenWidth-40)/columnNameArr.size();
        mySegColumn.reloadData();
    }

    //点击顶部栏目项目的时候
    public void mySegColumnItemClick(int itemIndex){
        // Reads the header's selected index rather than itemIndex, and moves the pager only when
        // it differs, so tapping the current tab does nothing.
        if (pageScrollView.nowPage != mySegColumn.itemSelectedIndex){
            pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }

    //定义pageScrollView
    public void drawPageScrollView(){
        pageScrollView = (PageScrollView) findViewById(R.id.PageScrollView);
        pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int page) {
                // Builds the page view on first use, then moves the cached view into a fresh
                // wrapper; a view can have only one parent, so it is detached from its old wrapper
                // first, otherwise addView would throw.
                String columnSign = columnSign(page);
                if (!columnSonViewDic.containsKey(columnSign)){
                    columnSonViewDic.put(columnSign,drawColumnSonView(page));
                }
                LinearLayout resultLayout = (LinearLayout)mInflater.inflate(R.layout.public_linearlayout,null,false);
                // The cast holds because cached page views are only ever added to the LinearLayout
                // wrappers created here and in changeViewTag.
                LinearLayout columnSonParentLayout = (LinearLayout)(columnSonViewDic.get(columnSign)).getParent();
                if (columnSonParentLayout!=null){
                    columnSonParentLayout.removeView(columnSonViewDic.get(columnSign));
                }
                resultLayout.addView(columnSonViewDic.get(columnSign));
                return resultLayout;
            }
            @Override
            public int totalPage() {
                // Two pages, one per tab title.
                return columnNameArr.size();
            }
            @Override
            public boolean showPageControll() {
                return false;
            }
            @Override
            public int defaultPage() {
                // Opens on the remembered tab, which is 0 on first start.
                return columnIndex;
            }
            @Override
            public void changeViewTag(View view,int fromTag,int toTag) {
                // The pager reuses a wrapper for another page: the wrapper is emptied and the
                // cached view for toTag is moved into it, with the same single-parent detach as
                // viewForPage. Errors are printed and otherwise ignored.
                try{
                    String columnSign = columnSign(toTag);
                    if (!columnSonViewDic.containsKey(columnSign)){
                        columnSonViewDic.put(columnSign,drawColumnSonView(toTag));
                    }
                    LinearLayout resultLayout = (LinearLayout) view;
                    resultLayout.removeAllViews();
                    LinearLayout columnSonParentLayout = (LinearLayout)(columnSonViewDic.get(columnSign)).getParent();
                    if (columnSonParentLayout!=null){
                        columnSonParentLayout.removeView(columnSonViewDic.get(columnSign));
                    }
                    resultLayout.addView(columnSonViewDic.get(columnSign));

                }catch (Exception e){
                    System.out.println(e);
                }
            }
            @Override
            public void changeToPage(int page) {
                // Keeps the header in step when the user swipes; the guard avoids reselecting an
                // item that is already selected.
                if (mySegColumn.itemSelectedIndex!=page){
                    mySegColumn.selectItem(page);
                }
                columnIndex = page;
                // On the history page, the first visit loads page 1 of the records and later
                // visits only refresh the form fields; on the form page the fields are refreshed
                // from the user data, which submitCall or loadListCall may have updated.
                if (page == 1){
                    if (adapter.isFirstLoad()){
                        loadList(1);
                    }else{
                        showCashInfo();
                    }
                }else{
                    showCashInfo();
                }
            }
            @Override
            public int autoScrollSeconds() {
                return 0;
            }
        });
        // Builds the pages through the listener above, so the listener must be set before this
        // call.
        pageScrollView.reloadData();
    }

    //绘制栏目子页面
    public View drawColumnSonView(int tag){
        // Tag 0 builds the form and any other tag builds the history list; the cache means each is
        // built once, since building again would replace the field references or the adapter and
        // dataList.
        View columnSonView = null;
        if (tag == 0){
            ScrollView columnSonScrollView = (ScrollView) mInflater.inflate(R.layout.truckuser_cash_submit,null,false);
            columnSonView = columnSonScrollView;
            columnSonScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Stores the page index on the view itself.
            columnSonScrollView.setTag(tag);
            //初始化提现信息组件
            bankNameTextView = (TextView) columnSonScrollView.findViewById(R.id.CellBankName);
            userNameTextView = (TextView) columnSonScrollView.findViewById(R.id.CellUserName);
            bankNumTextView = (TextView) columnSonScrollView.findViewById(R.id.CellBankNum);
            totalLeftTextView = (TextView) columnSonScrollView.findViewById(R.id.CellTotalLeft);
            //提交表单的组件
            amountEditText = (MyNumEditText) columnSonScrollView.findViewById(R.id.CellAmount);
            // Binds the field to the shared numeric keyboard, caps input at 11 characters and
            // calls init only after these settings are in place.
            amountEditText.myNumKeyboard = myNumKeyboard;
            amountEditText.myNumKeyboardFHType = 2;
            amountEditText.setInputLimit(11);
            amountEditText.init();
            submitButton = (Button) columnSonScrollView.findViewById(R.id.SubmitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButtonClick();
                }
            });
            //显示提现信息
            showCashInfo();
        }else{
            pullRefreshView = (PullRefreshView) mInflater.inflate(R.layout.public_pullrefreshview,null,false);
            columnSonView = pullRefreshView;
            pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pullRefreshView.setTag(tag);
            // The adapter and dataList start as the same list; loadListCall fills dataList and
            // hands it back through setList.
            dataList = new ArrayList<ContentValues>();
            adapter = new TruckUserCashAdapter(myContext,dataList);
            ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last row is visible and the list has more than one row, so a
                    // single-row list never pages; onScroll repeats while scrolling, and loadList
                    // drops requests while the loading animation is running, so repeated calls do
                    // not overlap.
                    if (totalItemCount>1 && firstVisibleItem+visibleItemCount>=totalItemCount){
                        if (adapter.hasNextPage()){
                            loadNextPage();
                        }
                    }
                }
            });
            pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
                @Override
                public void onRefresh(PullRefreshView view) {
                    // The reload starts 200 ms after the pull gesture is released.
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    },200);
                }
            });
        }
        return columnSonView;
    }

    //根据columnIndex生成一个唯一的签名
    public String columnSign(int index){
        // For example index 1 gives "TruckUserCash_1"; the result is only used as a cache key.
        return "TruckUserCash_"+index;
    }

    //隐藏键盘
    public void hiddenKeyboard(){
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing until the form page exists.
        if (amountEditText!=null){
            imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
            amountEditText.clearFocus();
        }
    }

    //清空提交表单
    public void clearInput(){
        amountEditText.setText("");
    }

    //显示提现信息
    public void showCashInfo(){
        try{
            // Only when the form page exists; values come from the locally cached user detail and
            // money data, and any exception leaves the fields as they were.
            if (bankNameTextView!=null){
                ContentValues rowUser = user.detail();
                ContentValues rowTruckUserMoneyArr = user.truckuserMoneyArrDetail();
                bankNameTextView.setText(rowUser.getAsString("BankName"));
                userNameTextView.setText(rowUser.getAsString("Name"));
                bankNumTextView.setText(rowUser.getAsString("BankNum"));
                totalLeftTextView.setText(rowTruckUserMoneyArr.getAsString("TotalLeft"));
            }
        }catch (Exception e){

        }
    }

    //提交申请点击事件处理
    public void submitButtonClick(){
        try{
            // Checks run in order: empty text, then zero or negative, then above the TotalLeft
            // balance; for example with TotalLeft 50.5, "60" is rejected as insufficient, while
            // text that does not parse ends up in the NumberFormatException branch.
            if (amountEditText.getText().length() == 0){
                dropHUD.showFailText("请输入提款金额！");
                amountEditText.requestFocus();
            }else{
                ContentValues rowTruckUserMoneyArr = user.truckuserMoneyArrDetail();
                if (Double.parseDouble(amountEditText.getText().toString())<=0.00){
                    dropHUD.showFailText("提款金额不能为0，请检查！");
                    amountEditText.requestFocus();
                }else if (Double.parseDouble(amountEditText.getText().toString())>rowTruckUserMoneyArr.getAsDouble("TotalLeft")){
                    dropHUD.showFailText("司机可用资金不足，申请失败！");
                    amountEditText.requestFocus();
                }else{
                    //隐藏键盘
                    hiddenKeyboard();
                    //弹出对话框以确认
                    new MyDialog.Builder(myContext).setTitle("操作提示").setMessage("确认提交申请吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //发出请求
                            ContentValues rowUser = user.detail();
                            ContentValues requestDataDic = new ContentValues();
                            requestDataDic.put("MainUrl","https://api-main.example/");
                            requestDataDic.put("LessUrl","https://api-backup.example/");
                            requestDataDic.put("ScriptPath","api/truckuser/CashAdd.php");
                            requestDataDic.put("Token",rowUser.getAsString("Token"));
                            // The amount is sent as the typed text, not the parsed double.
                            requestDataDic.put("Amount",amountEditText.getText().toString());
                            // Started here and stopped at the start of submitCall's posted task.
                            loadingView.startAnimation();
                            // "submitCall" names the callback method below, so the string must
                            // match if that method is renamed.
                            apiRequest.post(requestDataDic,"submitCall");
                        }
                    }).create().show();
                }
            }
        }catch (NumberFormatException e){
            dropHUD.showFailText("提款金额不正确，请检查！");
            amountEditText.requestFocus();
        }catch (Exception e){

        }
    }

    //提交申请点击事件回调
    public void submitCall(final ContentValues requestDataDic, final String returnText){
        // The view work runs in a task posted to myHandler, not directly in this callback.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.stopAnimation();
                // Empty text counts as a network failure. Result 1 stores RowUser, shows the
                // message, clears the form, refreshes the fields and clears the adapter's pageArr;
                // -1 clears the stored user and calls checkLogin; any other value shows Message; a
                // reply without Result shows nothing; unparsable JSON reports a network failure.
                if (returnText.length()!=0){
                    try{
                        JSONObject returnJSONObject = new JSONObject(returnText);
                        if (returnJSONObject.has("Result")){
                            if (returnJSONObject.getInt("Result") == 1){
                                //处理RowUser
                                if (returnJSONObject.has("RowUser")){
                                    JSONObject rowUserJSONObject = returnJSONObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUserJSONObject);
                                }
                                //对结果进行响应
                                dropHUD.showSuccessText(returnJSONObject.getString("Message"));
                                //清空提交表单
                                clearInput();
                                //重新获取数据并显示
                                showCashInfo();
                                //使得列表重新获取数据
                                adapter.pageArr = null;
                            }else if (returnJSONObject.getInt("Result") == -1){
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(returnJSONObject.getString("Message"));
                            }
                        }
                    }catch (JSONException e){
                        dropHUD.showNetworkFail();
                    }
                }else{
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    //刷新列表
    public void refreshList(){
        try{
            // Without a network connection, loadList is not called and loadListCall's finally
            // never runs, so the pull-to-refresh spinner is stopped here instead.
            if (!myFunc.isEnableInternet(myContext)){
                dropHUD.showNoNetworkFail();
                if (pullRefreshView!=null){
                    pullRefreshView.finishRefresh();
                }
            }else{
                // A refresh always asks for page 1, which loadListCall treats as a full
                // replacement of the list.
                loadList(1);
            }
        }catch (Exception e){

        }
    }

    //加载下一页
    public void loadNextPage(){
        try{
            // Checked again here because this method can be called from outside the scroll
            // listener.
            if (adapter.hasNextPage()){
                loadList(adapter.getNextPage());
            }
        }catch (Exception e){

        }
    }

    //加载数据
    public void loadList(int page){
        //首先检查网络是否可用
        if (!myFunc.isEnableInternet(myContext)){
            dropHUD.showNoNetworkFail();
        }else{
            //检查加载动画状态
            if (!loadingView.isStarting){
                //获取基本的用户数据
                ContentValues rowUser = user.detail();
                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl","https://api-main.example/");
                requestDataDic.put("LessUrl","https://api-backup.example/");
                requestDataDic.put("ScriptPath","api/truckuser/CashList.php");
                requestDataDic.put("Token",rowUser.getAsString("Token"));
                // Pages are numbered from 1, with 10 records requested per page.
                requestDataDic.put("Page",page);
                requestDataDic.put("PageSize",10);
                apiRequest.get(requestDataDic,"loadListCall");
                loadingView.startAnimation();
            }
        }
    }

    //加载数据回调
    public void loadListCall(ContentValues requestDataDic,String returnText){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // On Result 1, PageArr is stored in the adapter before getThisPage is read,
                // because that value decides between replacing and appending: page 1 clears and
                // refills dataList, while a later page appends only rows whose ID is not already
                // present.
                try{
                    if (returnText.length()!=0){
                        JSONObject returnJSONObject = new JSONObject(returnText);
                        if (returnJSONObject.has("Result")){
                            if (returnJSONObject.getInt("Result") == 1){
                                //处理RowUser
                                if (returnJSONObject.has("RowUser")){
                                    JSONObject rowUserJSONObject = returnJSONObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUserJSONObject);
                                }
                                //处理数据
                                JSONArray dataJSONArray = returnJSONObject.getJSONArray("ResultArr");
                                adapter.pageArr = myFunc.jsonObjectToContentValues(returnJSONObject.getJSONObject("PageArr"));
                                if (adapter.getThisPage()==1){
                                    dataList.clear();
                                    for (int i = 0; i<dataJSONArray.length(); i++){
                                        dataList.add(myFunc.jsonObjectToContentValues(dataJSONArray.getJSONObject(i)));
                                    }
                                }else{
                                    for (int i = 0; i<dataJSONArray.length(); i++){
                                        checkAndWriteToArr(dataList,myFunc.jsonObjectToContentValues(dataJSONArray.getJSONObject(i)));
                                    }
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            }else if (returnJSONObject.getInt("Result") == -1){
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(returnJSONObject.getString("Message"));
                            }
                        }
                    }else{
                        dropHUD.showNetworkFail();
                    }
                }catch (Exception e){
                    System.out.println("loadListCall Exception A:"+e);
                    dropHUD.showNetworkFail();
                }finally {
                    //刷新结束
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting){
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    //将数据写到数组中，写之前检查下重复
    public void checkAndWriteToArr(List<ContentValues> arr,ContentValues dic){
        // Linear scan comparing Integer IDs with equals; a matching ID skips the new row. If an
        // existing row has no ID, the NullPointerException is caught and printed, and the new row
        // is not added.
        try{
            for (int i =0; i<arr.size(); i++){
                if (arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID"))){
                    return;
                }
            }
            arr.add(dic);
        }catch (Exception e){
            System.out.println("checkAndWriteToArr Exception:"+e);
        }
    }
}
