/*
 * Runs a two-tab screen where a carrier requests a transfer of funds and browses past transfers,
 * with the tab bar and a swipeable page scroller kept pointing at the same tab. Each tab's content
 * view is built once on demand, cached in columnSonViewDic, and moved into whichever container the
 * scroller asks to fill. The form tab checks the amount against the stored balance, asks for
 * confirmation and posts the request; its reply refreshes user data, clears the form and switches
 * to the record tab. The record tab fetches page 1 on first visit or pull-to-refresh and appends
 * further pages when the list is scrolled to the bottom. The counterpart is picked on a separate
 * search screen and read back from backInfo when this fragment becomes visible again.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyButton;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.MyNumEditText;
import android.fly.com.flytruckuser.myview.MySegColumn;
import android.fly.com.flytruckuser.myview.MySegColumnListener;
import android.fly.com.flytruckuser.myview.PageScrollView;
import android.fly.com.flytruckuser.myview.PageScrollViewListener;
import android.fly.com.flytruckuser.myview.PopView;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.fly.com.flytruckuser.myview.SelectView;
import android.fly.com.flytruckuser.myview.SelectViewListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 申请转账（承运人）
 */
public class TruckUserTransfer extends MyFragment {

    private MySegColumn mySegColumn = null;
    /**
     * Index of the tab currently shown: 0 is the form, 1 is the transfer record list.
     */
    private Integer columnIndex;
    private ArrayList<String> columnNameArr;

    private PageScrollView pageScrollView = null;
    /**
     * Cache of built tab views keyed by columnSign, so a tab's inputs and list survive being moved
     * between scroller containers.
     */
    private HashMap<String, View> columnSonViewDic = null;

    public String backTag = null;
    public ContentValues backInfo = null;

    /**
     * Counterpart chosen on the search screen; submit requires ID, name and mobile to be set.
     */
    private String toID = null;
    private String toName = null;
    private String toMobile = null;
    private String toUserName = null;

    private SelectView toTypeSelectView = null;
    private Button toUserNameBtn = null;
    private MyNumEditText amountEditText = null;
    private EditText markEditText = null;
    private Button submitButton = null;
    public TextView allowAmount = null;

    PullRefreshView pullRefreshView = null;
    /**
     * Backing rows for the record list; the same list object is handed to the adapter and refilled
     * in place.
     */
    private List<ContentValues> dataList = null;
    private TruckUserTransferAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_transfer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab names and the view cache are created only on first start, so later calls keep the
        // chosen tab and the cached page views.
        if(isFirstStart == true){
            columnIndex = 0;
            columnNameArr = new ArrayList<>();
            columnNameArr.add("我要转账");
            columnNameArr.add("转账记录");
            columnSonViewDic = new HashMap<>();
        }
        mySegColumn = (MySegColumn) findViewById(R.id.MySegColumn);
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });
        setNavigationTitle("申请转账");
        setBackButtonDefault();
        drawTopView();
        drawPageScrollView();
    }

    @Override
    public void onDestroy() {
        hiddenKeyboard();
        super.onDestroy();
    }

    @Override
    public void onFragmentManagerBackStackChanged() {    //返回触发该事件
        super.onFragmentManagerBackStackChanged();
        // When this fragment shows again, the balance is redrawn at once and the picked
        // counterpart is applied after a 500 ms delay.
        if (isTrueVisible() == true) {
            showAllowAmount();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(backTag == "SearchToUser"){
                        updateTruckUserToUserCell();
                    }
                }
            }, 500);
        }
    }

    public void updateTruckUserToUserCell(){
        try {
            // Non-empty backInfo fills the counterpart and the button's three-line label; empty
            // backInfo resets to the unselected state. A null backInfo throws inside the try and
            // is only printed.
            if(backInfo.size() != 0){
                toID = backInfo.getAsString("ID");
                toName = backInfo.getAsString("Name");
                toMobile = backInfo.getAsString("Mobile");
                toUserName = backInfo.getAsString("UserName");
                toUserNameBtn.setText(toName + "\n" + toUserName + "\n" + toMobile);
            } else {
                toID = null;
                toName = null;
                toMobile = null;
                toUserName = null;
                toUserNameBtn.setText("点击选择");
            }
        } catch (Exception e){
            System.out.println("updateTruckUserToUserCell" + e);
        }
    }

    //    绘制分栏
    public void drawTopView(){
        mySegColumn.setDefault(2);
        mySegColumn.itemTitleArr = columnNameArr;
        mySegColumn.itemSelectedIndex = columnIndex;
        // Splits the screen width less 40 evenly across tabs, e.g. a width of 1080 gives (1080 -
        // 40) / 2 = 520 per tab.
        mySegColumn.itemWidth = (MyFunction.screenWidth - 40) / columnNameArr.size();
        mySegColumn.reloadData();
    }

    //    分栏点击事件
    public void mySegColumnItemClick(int itemIndex) {
        // Reads the index the tab bar already selected and scrolls only when the scroller is on
        // another page, so no redundant page change is fired.
        if (pageScrollView.nowPage != mySegColumn.itemSelectedIndex){
            pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }

    //    绘制PageScrollView
    public void drawPageScrollView(){
        pageScrollView = (PageScrollView) findViewById(R.id.PageScrollView);
        pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int page) {
                String columnSign = columnSign(page);
                // Builds the tab's content only the first time it is asked for; later requests
                // reuse the cached view.
                if(!columnSonViewDic.containsKey(columnSign)){
                    columnSonViewDic.put(columnSign, drawColumnSonView(page));
                }
                LinearLayout v = (LinearLayout) mInflater.inflate(R.layout.public_linearlayout, null, false);
                // An Android view can have one parent only, so the cached view is detached from
                // any previous container before being added to the new one.
                LinearLayout ll = (LinearLayout)(columnSonViewDic.get(columnSign).getParent());
                if(ll != null){
                    ll.removeView(columnSonViewDic.get(columnSign));
                }
                v.addView(columnSonViewDic.get(columnSign));
                return v;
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
            public int defaultPage() {
                // The scroller opens on the remembered tab, so a re-created view returns to the
                // tab last shown.
                return columnIndex;
            }

            @Override
            public void changeViewTag(View view, int fromTag, int toTag) {
                try {
                    String columnSign = columnSign(toTag);
                    // Same cache-and-reparent steps as viewForPage, applied to a container the
                    // scroller reuses for another page; its old children are removed first.
                    if (!columnSonViewDic.containsKey(columnSign)) {
                        columnSonViewDic.put(columnSign, drawColumnSonView(toTag));
                    }
                    LinearLayout v = (LinearLayout) view;
                    v.removeAllViews();
                    LinearLayout ll = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                    if (ll != null) {
                        ll.removeView(columnSonViewDic.get(columnSign));
                    }
                    v.addView(columnSonViewDic.get(columnSign));
                } catch (Exception e){
                    System.out.println(e);
                }
            }

            @Override
            public void changeToPage(int page) {
                // Syncs the tab bar when the page changed by swiping; the check keeps the tab bar
                // and scroller from re-selecting each other.
                if (mySegColumn.itemSelectedIndex != page) {
                    mySegColumn.selectItem(page);
                }
                columnIndex = page;
                // Entering the record tab triggers a first fetch of page 1 when the adapter
                // reports its first load; any other change refreshes the balance label.
                if(columnIndex == 1 && adapter.isFirstLoad() == true) {
                    loadList(1);
                } else {
                    showAllowAmount();
                }
            }

            @Override
            public int autoScrollSeconds() {
                return 0;
            }
        });

        pageScrollView.reloadData();
    }

    //    绘制分栏内容
    public View drawColumnSonView(int tag){
        // Tag 0 builds the transfer form; any other tag builds the pull-to-refresh record list.
        if(tag == 0){
            ScrollView v = (ScrollView) mInflater.inflate(R.layout.truckuser_transfer_submit, null, false);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            v.setTag(tag);
            amountEditText = (MyNumEditText) v.findViewById(R.id.CellAmount);
            amountEditText.myNumKeyboard = myNumKeyboard;
            amountEditText.myNumKeyboardFHType = 2;
            amountEditText.setInputLimit(11);
            amountEditText.init();
            markEditText = (EditText) v.findViewById(R.id.CellMark);
            ArrayList<String> typeArr = new ArrayList<>();
            typeArr.add("配送站");
            typeArr.add("承运人");
            toTypeSelectView = (SelectView) v.findViewById(R.id.ToUserTypeSelectView);
            toTypeSelectView.itemTitleArr = typeArr;
            toTypeSelectView.itemPopTitle = "请选择转入类型";
            toTypeSelectView.itemPerRowBtnCount = 1;
            toTypeSelectView.itemTitleMinWidth = 100;
            // The pop-up host is looked up in the fragment's own layout, not in the tab view being
            // built.
            toTypeSelectView.itemPopView = (PopView) findViewById(R.id.PopView);
            toTypeSelectView.setSingleSelect();
            toTypeSelectView.reloadData();
            toTypeSelectView.setSelectViewListener(new SelectViewListener() {
                // Holds the type selected when the listener is attached and is updated after each
                // change, so the comparison below detects a real change of type.
                String selectTypeValue = toTypeSelectView.itemSelectedTitleArr().get(0);
                @Override
                public void selectViewPopViewWillShow() {

                }
                @Override
                public void selectViewPopViewDidShow() {
                }
                @Override
                public void selectViewPopViewWillHidden() {
                }
                @Override
                public void selectViewPopViewDidHidden() {
                    // 转入类型改变后清空已选对方
                    if(selectTypeValue.equals(toTypeSelectView.itemSelectedTitleArr().get(0)) == false){
                        toID = null;
                        toName = null;
                        toMobile = null;
                        toUserName = null;
                        toUserNameBtn.setText("点击选择");
                        selectTypeValue = toTypeSelectView.itemSelectedTitleArr().get(0);
                        // Clearing backInfo keeps a later back-stack event from restoring the
                        // counterpart picked under the old type.
                        if(backInfo != null){
                            backInfo.clear();
                        }
                    }
                }
                @Override
                public void selectViewItemSelectedChange() {

                }
                @Override
                public boolean selectViewItemAllowClick(MyButton btn) {
                    return true;
                }
            });
            toUserNameBtn = (Button) v.findViewById(R.id.CellToUserNameBtn);
            toUserNameBtn.setTag(-1);
            toUserNameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchOnClick(v);
                }
            });
            allowAmount = (TextView) v.findViewById(R.id.CellAllowAmount);
            // Shows the balance as soon as the form exists, since earlier calls found allowAmount
            // still null and did nothing.
            showAllowAmount();
            submitButton = (Button) v.findViewById(R.id.SubmitButton);
            submitButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    submitButtonClick();
                }
            });
            return v;
        } else {
            pullRefreshView = (PullRefreshView) mInflater.inflate(R.layout.public_pullrefreshview, null, false);
            pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pullRefreshView.setTag(tag);
            dataList = new ArrayList<>();
            adapter = new TruckUserTransferAdapter(myContext, dataList);
            ListView v = (ListView) pullRefreshView.findViewById(R.id.ListView);
            v.setAdapter(adapter);
            v.setOnScrollListener(new AbsListView.OnScrollListener(){
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // Fires when the last row becomes visible, e.g. first 5 + visible 6 >= total
                    // 11; a list of one row or less never triggers paging.
                    if(totalItemCount > 1 && (firstVisibleItem + visibleItemCount) >= totalItemCount){
                        if(adapter.hasNextPage() == true){
                            loadNextPage();
                        }
                    }
                }
            });
            pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
                @Override
                public void onRefresh(PullRefreshView pullRefreshView) {
                    // The reload starts 200 ms after the pull gesture reports a refresh.
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    }, 200);
                }
            });

            return pullRefreshView;
        }
    }

    public void showAllowAmount(){
        // Guarded because this runs from tab changes and back-stack events that can come before
        // the form tab has been built.
        if(allowAmount != null){
            ContentValues rowTruckUserMoneyArr = user.truckuserMoneyArrDetail();
            // The label shows the TotalLeft value of the stored money details followed by the yuan
            // unit.
            allowAmount.setText(rowTruckUserMoneyArr.getAsString("TotalLeft") + " 元");
        }
    };

    public String columnSign(int index){
        // Keys are the prefix plus the tab index, e.g. tab 1 maps to "TruckUserTransfer_1".
        return "TruckUserTransfer_" + index;
    }

    public void hiddenKeyboard(){
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Only the amount field is handled; the remark field's keyboard is not dismissed here.
        if(amountEditText != null){
            imm.hideSoftInputFromWindow(amountEditText.getWindowToken(),0);
            amountEditText.clearFocus();
        }
    }

    public void clearInput(){
        amountEditText.setText("");
        markEditText.setText("");
    }

    /**
     * Checks run in order: amount present, amount above zero, counterpart chosen, target type
     * chosen, amount within balance; the first failing check shows its message and stops.
     */
    public void submitButtonClick(){
        try {
            if(amountEditText.getText().length() == 0){
                dropHUD.showFailText("请输入提款金额！");
                amountEditText.requestFocus();
            } else {
                ContentValues rowTruckUserMoneyArr = user.truckuserMoneyArrDetail();
                // Text that is not a number, e.g. "abc", throws NumberFormatException here and is
                // reported by the catch at the end.
                if (Double.parseDouble(amountEditText.getText().toString()) <= 0) {
                    dropHUD.showFailText("提款金额不能为0，请检查！");
                    amountEditText.requestFocus();
                } else if(toID == null || toName == null || toMobile == null){
                    dropHUD.showFailText("请选择对方信息！");
                } else if(toTypeSelectView.itemSelectedTitleArr().get(0) == null) {
                    dropHUD.showFailText("请选择转出方类型！");
                } else {
                    double totalLeft = rowTruckUserMoneyArr.getAsDouble("TotalLeft");
                    // The amount may not exceed the stored TotalLeft, e.g. 150.5 against a balance
                    // of 100 fails with the insufficient-funds message.
                    if(Double.parseDouble(amountEditText.getText().toString()) > totalLeft){
                        dropHUD.showFailText("可转出资金不足，申请失败！");
                        amountEditText.requestFocus();
                    } else {
                        // The keyboard is hidden before the confirmation dialog so it does not
                        // cover the dialog.
                        hiddenKeyboard();
                        new MyDialog.Builder(myContext)
                                .setTitle("操作提示")
                                .setMessage("确认提交申请吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The request is built only after confirmation, so it uses
                                        // the field values and selection current at that moment.
                                        ContentValues rowUser = user.detail();
                                        ContentValues requestDataDic = new ContentValues();
                                        // The request map carries two base hosts and a script path
                                        // alongside the form fields.
                                        requestDataDic.put("MainUrl", "https://api.main.example/");
                                        requestDataDic.put("LessUrl", "https://api.backup.example/");
                                        requestDataDic.put("ScriptPath", "api/truckuser/TransferAdd.php");
                                        requestDataDic.put("Token", rowUser.getAsString("Token"));
                                        requestDataDic.put("ToID", toID);
                                        requestDataDic.put("ToType", toTypeSelectView.itemSelectedTitleArr().get(0));
                                        requestDataDic.put("FromUserID", rowUser.getAsString("ID").toString());
                                        // The sender type is fixed to carrier; the receiving type
                                        // comes from the type selector.
                                        requestDataDic.put("FromType", "承运人");
                                        requestDataDic.put("Amount", amountEditText.getText().toString());
                                        requestDataDic.put("Info", "转账");
                                        requestDataDic.put("Mark", markEditText.getText().toString());
                                        loadingView.startAnimation();
                                        // The reply handler is passed by name as a string matching
                                        // submitCall below, so the two must stay in step.
                                        apiRequest.post(requestDataDic, "submitCall");
                                    }
                                }).create().show();
                    }
                }
            }
        } catch (NumberFormatException e){
            dropHUD.showFailText("提款金额不正确，请检查！");
            amountEditText.requestFocus();
        } catch (Exception e){

        }
    }

    public void submitCall(ContentValues requestDataDic, final String returnText){
        // The reply is handled through myHandler, and the loading animation started on submit is
        // stopped first whatever the outcome.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // Result 1 means success, -1 means the login is no longer valid and
                            // the stored user is cleared before the login check; any other value
                            // shows the server message. A reply without Result shows nothing.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser") == true) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                clearInput();
                                showAllowAmount();
                                // Drops the adapter's stored paging info before switching to the
                                // record tab, whose page change then checks adapter.isFirstLoad to
                                // decide on a fetch of page 1.
                                adapter.pageArr = null;
                                mySegColumn.selectItem(1);
                                pageScrollView.selectPage(1);
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                        dropHUD.showNetworkFail();
                    }
                } else {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    public void refreshList(){
        try {
            // With no network, the pull gesture is ended at once so the refresh indicator does not
            // stay spinning.
            if (myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadList(1);
            }
        } catch (Exception e){}
    }

    public void loadNextPage(){
        try {
            // The next page number comes from the adapter, which reads it from the paging info of
            // the last reply.
            if(adapter.hasNextPage() == true){
                loadList(adapter.getNextPage());
            }
        } catch (Exception e){}
    }

    public void loadList(final int thisPage){
        if(myFunc.isEnableInternet(myContext) == false){
            dropHUD.showNoNetworkFail();
        } else if(loadingView.isStarting == false){
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://api.main.example/");
            requestDataDic.put("LessUrl", "https://api.backup.example/");
            requestDataDic.put("ScriptPath", "api/truckuser/TransferList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("UserID", rowUser.getAsString("ID"));
            requestDataDic.put("Page", thisPage);
            // Pages hold 10 rows.
            requestDataDic.put("PageSize", 10);
            // The reply handler is named as a string and must match loadListCall below.
            apiRequest.get(requestDataDic, "loadListCall");
            loadingView.startAnimation();
        }
    }

    public void loadListCall(ContentValues requestDataDic, final String returnText){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                if(jsonObject.has("RowUser") == true){
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                ContentValues pageArr;
                                // The server's PageArr is stored first, so getThisPage below
                                // reflects the page this reply carries.
                                pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                adapter.pageArr = pageArr;
                                // Page 1 replaces the whole list; later pages are appended through
                                // checkAndWriteToArr, which skips rows already present.
                                if(adapter.getThisPage() == 1){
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
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e){
                    System.out.println("loadListCall Exception A:" + e);
                    dropHUD.showNetworkFail();
                } finally {
                    // Runs on every outcome so neither the pull indicator nor the loading
                    // animation is left running.
                    pullRefreshView.finishRefresh();
                    if(loadingView.isStarting == true){
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    public void searchOnClick(View view){
        TruckUserSearchToUser search = new TruckUserSearchToUser();
        // The chosen target type's title is passed to the search screen as kindIndex.
        search.kindIndex = toTypeSelectView.itemSelectedTitleArr().get(0);
        startFragment(search);
    }

    // 按ID去重后追加
    public void checkAndWriteToArr(List<ContentValues> arr, ContentValues dic){
        // Scans the list linearly and appends only if no row has the same ID, e.g. with IDs 3 and
        // 7 present, ID 7 is skipped and ID 9 is added. An existing row lacking an ID throws, and
        // the new row is then left out.
        try {
            int index = 0;
            while (index < arr.size()) {
                if (arr.get(index).getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    return;
                }
                index++;
            }
            arr.add(dic);
            return;
        } catch(Exception e){
            System.out.println("checkAndWriteToArr Exception:" + e);
        }
    }
}
