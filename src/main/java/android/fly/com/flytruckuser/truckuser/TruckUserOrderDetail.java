/*
 * Shows one truck user's order as a paged list. The order ID comes from the fragment arguments or
 * from an opened link. loadOrderDetail sends a paged GET with the stored user token, and
 * loadOrderDetailCall parses the JSON reply on myHandler into dataList, which the shared adapter
 * displays. Page 1, from the first load or a pull-to-refresh, replaces the list; later pages,
 * requested when scrolling reaches the bottom, are merged by ID. The running loadingView animation
 * acts as the in-flight flag, and row buttons call back into buttonClick.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruckUserOrderDetail extends MyFragment {

    PullRefreshView pullRefreshView = null;

    private List<ContentValues> dataList = null;
    private TruckUserOrderDetailAdapter adapter = null;

    /**
     * Order whose rows are requested; it stays 0 when neither the arguments nor a link supplies
     * it.
     */
    private int truckuserOrderID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_order_detail, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list and adapter are built only on the first start; later calls reuse them, so
        // loaded rows remain and the new ListView is bound to the same adapter.
        if (isFirstStart) {
            dataList = new ArrayList<>();
            adapter = new TruckUserOrderDetailAdapter(myContext, dataList);
            adapter.callObject = this;
        }

        //设置标题
        setNavigationTitle("订单详细");

        setBackButtonDefault();

        Bundle bundle = getArguments();

        if (bundle.containsKey("TruckUserOrderID")) {
            // The argument is stored as a string and must hold a decimal integer, or parseInt
            // throws.
            truckuserOrderID = Integer.parseInt(bundle.getString("TruckUserOrderID"));
        }

        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);

        final ListView listView = (ListView)pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible row reaches the end of the list; with one item or
                // none, no next page is asked for. It fires on every scroll, so the loading check
                // in loadOrderDetail stops repeats.
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (adapter.hasNextPage()) {
                        loadNextPage();
                    }
                }
            }
        });

        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView thisView) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshOrderDetail();
                    }
                }, 200);
            }
        });

        // The first load always asks for page 1, posted with a delay instead of running inside
        // this lifecycle call.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOrderDetail(1);
            }
        }, 500);
    }

    public void refreshOrderDetail() {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                // Without network no request is sent, so no callback will end the pull gesture; it
                // is ended here instead.
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadOrderDetail(1);
            }
        } catch (Exception e) {}
    }
    public void loadNextPage() {
        try {
            if (adapter.hasNextPage()) {
                loadOrderDetail(adapter.getNextPage());
            }
        } catch (Exception e) {}
    }

    public void loadOrderDetail(int thisPage) {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
            return;
        }

        // A running animation means a request is in flight; returning here keeps repeated scroll
        // events from sending the same page twice.
        if (loadingView.isStarting) {
            return;
        }
        ContentValues rowUser = user.detail();

        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://api.main.example/");
        requestDataDic.put("LessUrl", "https://api.backup.example/");
        requestDataDic.put("ScriptPath", "api/truckuser/OrderDetail.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("TruckUserOrderID", truckuserOrderID);
        requestDataDic.put("Page", thisPage);
        // Ten rows per page; the reply's PageArr is stored on the adapter for its page queries.
        requestDataDic.put("PageSize", 10);

        // The second argument names the method that receives the reply, loadOrderDetailCall below,
        // so renaming that method means changing this string.
        apiRequest.get(requestDataDic, "loadOrderDetailCall");

        loadingView.startAnimation();
    }
    public void loadOrderDetailCall(final ContentValues requestDataDic, final String returnText) {
        // The reply is handled in a Runnable posted to myHandler, so list and view changes run on
        // that handler's thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);

                        if (jsonObject.has("Result")) {
                            // Result 1 is success. Result -1 clears the stored user and runs the
                            // login check. Any other value shows the server's Message. A reply
                            // without Result changes nothing but still reaches the finally block.
                            if (jsonObject.getInt("Result") == 1) {

                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // PageArr must be stored before getThisPage is read below, since
                                // that page number chooses between replacing and merging.
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                // For example, rows with IDs 3 and 5 followed by a page 2 holding
                                // IDs 5 and 7 give 3, 5, 7, while a new page 1 drops the old rows.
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
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("loadOrderDetailCall Exception A:" + e);
                    dropHUD.showNetworkFail();
                } finally {
                    // Runs on success and failure alike; stopping the animation clears the
                    // in-flight flag, without which every later load would return early.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
    /**
     * Appends dic unless a row with an equal ID already exists, scanning the whole list each time.
     * A list row without ID throws, so dic is dropped; a dic without ID never matches and is
     * appended.
     */
    public void checkAndWriteToArr(List<ContentValues> arr, ContentValues dic) {
        try {
            for (int i = 0; i < arr.size(); i++) {
                if (arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    return;
                }
            }
            arr.add(dic);
        } catch (Exception e) {
            System.out.println("checkAndWriteToArr Exception:" + e);
        }
    }

    public void buttonClick(View sender) {
        try {
            Button button = (Button)sender;
            ContentValues rowValues = (ContentValues)sender.getTag();

            // The tag holds the row values set by the adapter. Only the contact label acts,
            // starting a direct call to the station user's mobile; failures such as a missing call
            // permission are caught and printed.
            if (button.getText().equals("联系水站")) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + rowValues.getAsString("StationUserMobile")));
                this.startActivity(intent);
            }
        } catch (Exception e) {
            System.err.println("buttonClick Exception:" + e);
        }
    }

    @Override
    public void openByLinkUrl(JSONObject linkDic) {
        // Only the order ID is taken from the link; a value that is not an integer makes getInt
        // throw, and the old ID stays.
        super.openByLinkUrl(linkDic);
        try {
            if (linkDic.has("TruckUserOrderID")) {
                truckuserOrderID = linkDic.getInt("TruckUserOrderID");
            }
        } catch (Exception e) {
            System.out.println("openByLinkUrl Exception:" + e);
        }
    }
}
