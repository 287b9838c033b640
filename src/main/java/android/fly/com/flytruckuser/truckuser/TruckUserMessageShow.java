/*
 * Shows a single truck-user message on two swipeable pages and lets the user answer it. Page 0 is
 * a web view that renders the message through an HTML template. Page 1 is either a reply form or
 * the reply already on record. Every resume fetches the message by truckuserMessageID, which comes
 * from the fragment arguments or from openByLinkUrl. The callback stores rowTruckUserMessage and
 * any reply, then fills both pages. The segmented header and the page scroller stay in step
 * through columnIndex. Replies, whether typed or automatic on leaving, are posted to the server
 * and announced by a broadcast.
 */
package android.fly.com.flytruckuser.truckuser;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyButton;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myui.MyWebView;
import android.fly.com.flytruckuser.myview.MySegColumn;
import android.fly.com.flytruckuser.myview.MySegColumnListener;
import android.fly.com.flytruckuser.myview.PageScrollView;
import android.fly.com.flytruckuser.myview.PageScrollViewListener;
import android.fly.com.flytruckuser.myview.PopView;
import android.fly.com.flytruckuser.myview.SelectView;
import android.fly.com.flytruckuser.myview.SelectViewListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongViewCast")
public class TruckUserMessageShow extends MyFragment {

    /**
     * Header tabs; a tap on one scrolls pageScrollView, and a swipe selects the matching tab.
     */
    private MySegColumn mySegColumn = null;
    private PageScrollView pageScrollView =null;

    /**
     * Caches each page's content view under its columnSign key, so each page is built once and
     * then moved between wrapper layouts.
     */
    private HashMap<String,View> columnSonViewDic =null;
    /**
     * Index of the page now shown. It is kept across view re-creation, because onActivityCreated
     * only resets it on first start.
     */
    private Integer columnIndex;
    private ArrayList<String> columnNameArr;

    private SelectView kindSelectView = null;
    private EditText contentEditText = null;
    private Button submitButton = null;

    /**
     * The no-reply layout holds the answer form and the has-reply layout shows the stored reply;
     * showMessageReply makes exactly one of them visible.
     */
    private LinearLayout truckuserMessageNoReplyLayout = null;
    private LinearLayout truckuserMessageHasReplyLayout = null;

    /**
     * Stays null until page 0 has been built by drawColumnSonView; showMessage draws into it.
     */
    private MyWebView webView = null;

    /**
     * Stays 0 unless the arguments or a link supply an ID; loadMessage and both reply requests
     * send this value.
     */
    private int truckuserMessageID = 0;
    /**
     * Null until the first successful load. A null reply means no answer is known yet, and that
     * state drives the back and destroy checks.
     */
    private JSONObject rowTruckUserMessage = null;
    private JSONObject rowTruckUserMessageReply = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_message_show, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Column titles and the view cache are created only on the first start, so a returning
        // fragment keeps its cached pages and its last page index.
        if(isFirstStart) {
            columnIndex = 0;
            columnNameArr = new ArrayList<String>();
            columnNameArr.add("消息内容");
            columnNameArr.add("消息回复");
            columnSonViewDic=new HashMap<String,View>();
        }

        // The tab listener calls into pageScrollView, which drawPageScrollView assigns later in
        // this method, before any tap can arrive.
        mySegColumn = (MySegColumn) findViewById(R.id.MySegColumn);
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });

        setNavigationTitle("消息阅读");
        Button backBtn =(Button) findViewById(R.id.PageLeftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBack();
            }
        });

        Bundle bundle=getArguments();
        // The ID arrives as a string and is parsed to int; a non-numeric value would make parseInt
        // throw NumberFormatException.
        if(bundle.containsKey("TruckUserMessageID")){
            truckuserMessageID =Integer.parseInt(bundle.getString("TruckUserMessageID"));
        }

        // drawTopView must run after the column list exists, and drawPageScrollView builds the
        // pages that later hold the message.
        drawTopView();
        drawPageScrollView();
    }

    @Override
    public void onDestroy(){
        hiddenKeyboard();
        // Auto-reply runs only for a loaded, still unanswered message whose AskList text has no
        // "[", meaning it has no choice question. Such a message gets a fixed reply posted with
        // the "noCall" callback name. After 500 ms the reply broadcast is sent.
        if(rowTruckUserMessage!=null&&rowTruckUserMessageReply==null){
            try {
                // A "[" in AskList is the test used throughout this class for a message that
                // carries a JSON array of choices.
                if (!rowTruckUserMessage.getString("AskList").contains("[")) {
                    ContentValues rowUser = user.detail();
                    ContentValues requestDataDic = new ContentValues();
                    requestDataDic.put("MainUrl", "https://api.main-host.example/");
                    requestDataDic.put("LessUrl", "https://api.backup-host.example/");
                    requestDataDic.put("ScriptPath", "api/truckuser/MessageReplyAdd.php");
                    requestDataDic.put("Token", rowUser.getAsString("Token"));
                    requestDataDic.put("TruckUserMessageID", truckuserMessageID);
                    requestDataDic.put("Reply", "自动回复");
                    apiRequest.post(requestDataDic, "noCall");
                    /*执行延迟500毫秒*/
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("android.fly.com.flytruckuser.TruckUserMessageReply");
                            intent.putExtra("Result","Success");
                            sendBroadcast(intent);
                        }
                    }, 500);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The message is reloaded on every resume, not only on creation, so page content reflects
        // the server each time the fragment returns.
        loadMessage();
    }

    @Override
    public boolean onBackPressed() {
        checkBack();
        return false;
    }

    public void checkBack() {
        // Three cases. If nothing is loaded or a reply exists, the fragment closes. An unanswered
        // message with choices asks first: one button jumps to page 1, the other closes. An
        // unanswered message without choices closes at once and gets the automatic reply in
        // onDestroy.
        if(rowTruckUserMessage!=null&&rowTruckUserMessageReply==null) {
            try{
                if (rowTruckUserMessage.getString("AskList").contains("[")) {
                    MyDialog myDialog = new MyDialog.Builder(myContext)
                            .setTitle("操作提示")
                            .setMessage("您尚未回复该消息，确认返回吗？")
                            .setNegativeButton("回复", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    pageScrollView.selectPage(1);
                                }
                            })
                            .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    closeFragment();
                                }
                            })
                            .create();
                    myDialog.show();
                } else {
                    closeFragment();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            closeFragment();
        }
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
    }

    public void drawTopView() {
        mySegColumn.setDefault(2);
        mySegColumn.itemTitleArr = columnNameArr;
        mySegColumn.itemSelectedIndex = columnIndex;
        // Tab width splits the screen width, less 40, evenly over the columns; for a 1080-wide
        // screen and two columns this is (1080 - 40) / 2 = 520.
        mySegColumn.itemWidth = (MyFunction.screenWidth - 40) / columnNameArr.size();
        mySegColumn.reloadData();
    }

    public void mySegColumnItemClick(int itemIndex) {
        // The itemIndex argument is not used; the page is taken from the header's own selected
        // index, and the scroll happens only when that differs from the current page.
        if (pageScrollView.nowPage != mySegColumn.itemSelectedIndex) {
            pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }

    public void drawPageScrollView() {
        pageScrollView = (PageScrollView) findViewById(R.id.PageScrollView);
        pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public int totalPage() {
                return columnNameArr.size();
            }

            @Override
            public View viewForPage(int page) {
                // Builds the page content on first request, then places the cached view in a fresh
                // wrapper layout.
                String columnSign = columnSign(page);
                if (columnSonViewDic.containsKey(columnSign) == false) {
                    columnSonViewDic.put(columnSign, drawColumnSonView(page));
                }

                LinearLayout linearLayout = (LinearLayout)mInflater.inflate(R.layout.public_linearlayout,null,false);
                // An Android view can have only one parent, so the cached view is removed from its
                // previous wrapper before it is added; without this addView would throw
                // IllegalStateException.
                LinearLayout parentLayout=(LinearLayout)columnSonViewDic.get(columnSign).getParent();
                if (parentLayout!=null){
                    parentLayout.removeView(columnSonViewDic.get(columnSign));
                }
                linearLayout.addView(columnSonViewDic.get(columnSign));//添加view
                return linearLayout;
            }

            @Override
            public void changeViewTag(View view, int fromTag, int toTag) {
                try {
                    String columnSign = columnSign(toTag);
                    if (columnSonViewDic.containsKey(columnSign) == false) {
                        columnSonViewDic.put(columnSign, drawColumnSonView(toTag));
                    }

                    LinearLayout linearLayout = (LinearLayout) view;
                    linearLayout.removeAllViews();

                    LinearLayout parentLayout=(LinearLayout)columnSonViewDic.get(columnSign).getParent();
                    if (parentLayout!=null){
                        parentLayout.removeView(columnSonViewDic.get(columnSign));
                    }
                    linearLayout.addView(columnSonViewDic.get(columnSign));//添加view
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            @Override
            public boolean showPageControll() {
                return false;
            }

            @Override
            public void changeToPage(int page) {
                if(mySegColumn.itemSelectedIndex!=page){
                    mySegColumn.selectItem(page);
                }
                columnIndex=page;
            }

            @Override
            public int defaultPage() {
                return columnIndex;
            }

            @Override
            public int autoScrollSeconds() {
                return 0;
            }
        });
        pageScrollView.reloadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public View drawColumnSonView(int tag) {
        View myView=null;
        if(tag==1) {
            ScrollView view = (ScrollView)mInflater.inflate(R.layout.truckuser_message_show_submit, null, false);
            myView = view;

            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setTag(tag);

            truckuserMessageNoReplyLayout = (LinearLayout) view.findViewById(R.id.TruckUserMessageNoReplyLayout);
            truckuserMessageHasReplyLayout = (LinearLayout) view.findViewById(R.id.TruckUserMessageHasReplyLayout);

            kindSelectView = (SelectView) view.findViewById(R.id.KindSelectView);
            // The selector starts with a single empty item as a placeholder; showMessageReply
            // later replaces it with the message's own choices and single or multiple mode.
            kindSelectView.itemTitleArr = myFunc.strArrToList(new String[] {""});
            kindSelectView.itemPopTitle = "请选择";
            kindSelectView.itemPerRowBtnCount=1;
            kindSelectView.itemTitleMinWidth = 100;
            // The pop-up view is looked up from the fragment's root view, not from the page view
            // just inflated.
            kindSelectView.itemPopView =(PopView) findViewById(R.id.PopView);
            kindSelectView.setSingleSelect();
            kindSelectView.reloadData();
            kindSelectView.itemTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            kindSelectView.setSelectViewListener(new SelectViewListener() {
                @Override
                public void selectViewPopViewWillShow() {
                    // Hides the soft keyboard before the choice pop-up opens.
                    hiddenKeyboard();
                }

                @Override
                public void selectViewPopViewDidShow() {

                }

                @Override
                public void selectViewPopViewWillHidden() {

                }

                @Override
                public void selectViewPopViewDidHidden() {

                }

                @Override
                public boolean selectViewItemAllowClick(MyButton btn) {
                    return true;
                }

                @Override
                public void selectViewItemSelectedChange() {

                }
            });

            contentEditText=(EditText) view.findViewById(R.id.Content);

            submitButton=(Button) view.findViewById(R.id.SubmitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButtonClick();
                }
            });
        }else{
            // Page 0: a web view configured for zoom, a wide viewport and JavaScript, into which
            // showMessage loads the rendered template.
            MyWebView view = (MyWebView)mInflater.inflate(R.layout.public_mywebview, null, false);
            myView = view;

            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setTag(tag);

            webView=view;
            view.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

            /*对webView进行配置*/
            WebSettings webSettings = view.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            view.setZoomControlHidden();

            // Every navigation is handed to openLinkUrl, and returning true stops the web view
            // from loading the URL itself.
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openLinkUrl(url);
                    return true;//返回true时不加载此url
                }
            });

            view.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The loading animation started in loadMessage is stopped once the page
                    // reaches full progress, since a successful load callback leaves it running.
                    if (newProgress == 100) {
                        loadingView.stopAnimation();
                    }
                }
            });

            // The web view's tag ends as 0 regardless of the tag passed in.
            webView.setTag(0);
        }
        return  myView;
    }

    public String columnSign(int index) {
        // Builds the cache key for a page, e.g. index 1 gives "TruckUserMessageShow_1".
        return "TruckUserMessageShow_" + index;
    }

    public void hiddenKeyboard(){
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit text exists only after page 1 is built, so this can run earlier, as from
        // onDestroy or the pop-up, without failing.
        if(contentEditText!=null) {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            contentEditText.clearFocus();
        }
    }

    public void clearInput() {
        contentEditText.setText("");
    }

    /**
     * Hides the keyboard and asks for confirmation. Only the positive button sends the reply, as a
     * POST with token, message ID and text whose result goes to submitCall.
     */
    public void submitButtonClick() {
        try {
            hiddenKeyboard();
            MyDialog myDialog = new MyDialog.Builder(myContext)
                    .setTitle("操作提示")
                    .setMessage("消息回复很重要，提交后不可更改，请问您确认填写好了并要提交吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ContentValues rowUser = user.detail();
                            ContentValues requestDataDic = new ContentValues();
                            requestDataDic.put("MainUrl", "https://api.main-host.example/");
                            requestDataDic.put("LessUrl", "https://api.backup-host.example/");
                            requestDataDic.put("ScriptPath", "api/truckuser/MessageReplyAdd.php");
                            requestDataDic.put("Token", rowUser.getAsString("Token"));
                            requestDataDic.put("TruckUserMessageID", truckuserMessageID);
                            try {
                                // Chosen answers are sent only for messages with a choice list, as
                                // the JSON array text of the selector's selected titles.
                                if (rowTruckUserMessage.getString("AskList").contains("[")) {
                                    requestDataDic.put("AskChoose", myFunc.listToJSONArr(kindSelectView.itemSelectedTitleArr()).toString());
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            requestDataDic.put("Reply",contentEditText.getText().toString());
                            // The animation started here is stopped first thing in submitCall,
                            // whatever the outcome.
                            loadingView.startAnimation();
                            apiRequest.post(requestDataDic, "submitCall");
                        }
                    })
                    .create();
            myDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * The work is posted to myHandler so that the views are updated from the handler's thread.
     */
    public void submitCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                JSONObject jsonObject;
                // An empty response or unparsable JSON shows a network failure. A response without
                // "Result" shows nothing.
                if(returnText.length()!=0){
                    try {
                        jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                        {
                            // On Result 1, an optional RowUser refreshes the stored user and the
                            // returned reply is kept. The input is cleared, and showMessageReply
                            // switches page 1 to the has-reply layout. A broadcast tells listeners
                            // a reply was added.
                            if(jsonObject.getInt("Result")==1)
                            {
                                if(jsonObject.has("RowUser")){
                                    JSONObject rowUser=jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }

                                rowTruckUserMessageReply=jsonObject.getJSONObject("RowTruckUserMessageReply");
                                dropHUD.showSuccessText(jsonObject.getString("Message"));

                                clearInput();
                                showMessageReply();

                                Intent intent = new Intent();
                                intent.setAction("android.fly.com.flytruckuser.TruckUserMessageReply");
                                intent.putExtra("Result","Success");
                                sendBroadcast(intent);
                            }else{
                                // Result -1 clears the stored user and sends the user to login;
                                // any other value shows the server's message.
                                if(jsonObject.getInt("Result")==-1)
                                {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                }
                                else
                                {
                                    dropHUD.showFailText(jsonObject.getString("Message"));
                                }
                            }
                        }
                    }catch(JSONException e) {
                        dropHUD.showNetworkFail();
                    }
                }else{
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    /**
     * Starts the loading animation and sends a GET with the user's token and message ID, naming
     * loadMessageCall as the callback.
     */
    public void loadMessage() {
        loadingView.startAnimation();
        ContentValues rowUser=user.detail();
        ContentValues requestDataDic= new ContentValues();
        requestDataDic.put("MainUrl","https://api.main-host.example/");
        requestDataDic.put("LessUrl","https://api.backup-host.example/");
        requestDataDic.put("ScriptPath","api/truckuser/MessageShow.php");
        requestDataDic.put("Token",rowUser.getAsString("Token"));
        requestDataDic.put("TruckUserMessageID",truckuserMessageID);
        apiRequest.get(requestDataDic,"loadMessageCall");
    }

    public void loadMessageCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(returnText.length()!=0){
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                        {
                            // On success the message is stored, and the reply only when HasReply
                            // is 1. Both pages are then refreshed. The animation is left for the
                            // web view's progress handler to stop.
                            if(jsonObject.getInt("Result")==1)
                            {
                                rowTruckUserMessage=jsonObject.getJSONObject("RowTruckUserMessage");
                                if(jsonObject.getInt("HasReply")==1) {
                                    rowTruckUserMessageReply=jsonObject.getJSONObject("RowTruckUserMessageReply");
                                }

                                showMessage();
                                showMessageReply();
                            }else{
                                // Result -1 means the login is no longer accepted; the user data
                                // is cleared and the login check is shown.
                                if(jsonObject.getInt("Result")==-1)
                                {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                }
                                else
                                {
                                    dropHUD.showFailText(jsonObject.getString("Message"));
                                    loadingView.stopAnimation();
                                }
                            }
                        }
                    }else{
                        loadingView.stopAnimation();
                        dropHUD.showNetworkFail();
                    }
                }catch (Exception ex){
                    System.out.println("loadMessageCall:"+ex);
                    loadingView.stopAnimation();
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    /**
     * Builds the page from the asset template. The #Content font-size CSS rule is rewritten,
     * placeholder comments are filled in, and the result is loaded into the web view.
     */
    public void showMessage() {
        try{
            String templateHTML=myFunc.getAsset(myContext,"Doc/MessageShow.html");
            ContentValues rowConfig=config.detail();
            // Font size 16 gets a 26px line height and any other size 24px, e.g. FontSize 14
            // yields "#Content{font-size:14px; line-height:24px;}". The regex swaps each
            // #Content{font-size...} rule up to its first closing brace.
            if(rowConfig.getAsInteger("FontSize")==16){
                templateHTML=templateHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}","#Content{font-size:"+rowConfig.getAsInteger("FontSize")+"px; line-height:26px;}");
            }else{
                templateHTML=templateHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}","#Content{font-size:"+rowConfig.getAsInteger("FontSize")+"px; line-height:24px;}");
            }
            // The image width limit is 95% of the screen width written as a double, e.g. 1080
            // becomes "1026.0".
            templateHTML=templateHTML.replace("<!--MaxImageWidth-->",MyFunction.screenWidth*0.95+"");
            // Title, inputer and date are HTML-encoded before insertion.
            templateHTML=templateHTML.replace("<!--Title-->",TextUtils.htmlEncode(rowTruckUserMessage.getString("Title")));
            templateHTML=templateHTML.replace("<!--Inputer-->",TextUtils.htmlEncode(rowTruckUserMessage.getString("Inputer")));
            templateHTML=templateHTML.replace("<!--AddTime-->",TextUtils.htmlEncode(myFunc.timeToDate(rowTruckUserMessage.getString("AddTime"))));
            /*文章内容*/
            templateHTML=templateHTML.replace("<!--Content-->",rowTruckUserMessage.getString("Content"));
            // Relative links and resources in the content resolve against the main API base URL
            // given here.
            webView.loadDataWithBaseURL("https://api.main-host.example/",templateHTML, null, "UTF-8", null);
        }catch (Exception e){
            System.out.println("showMessage:"+e);
            dropHUD.showFailText("消息读取错误，请向我们反馈错误");
        }
    }

    /**
     * Does nothing until the reply page has been built, because the selector and layouts belong to
     * that page.
     */
    public void showMessageReply() {
        try {
            if (kindSelectView==null) {
                return;
            }

            // With a reply on record, the has-reply layout shows its time and text. The question
            // title and chosen answers appear only when both message and reply hold arrays.
            if (rowTruckUserMessageReply!=null) {
                truckuserMessageNoReplyLayout.setVisibility(View.GONE);
                truckuserMessageHasReplyLayout.setVisibility(View.VISIBLE);

                if (rowTruckUserMessage.getString("AskList").contains("[") && rowTruckUserMessageReply.getString("AskChoose").contains("[")) {
                    truckuserMessageHasReplyLayout.findViewById(R.id.ReplyAskTitleAndChooseLayout).setVisibility(View.VISIBLE);

                    TextView ReplyAskTitle = (TextView) truckuserMessageHasReplyLayout.findViewById(R.id.ReplyAskTitle);
                    ReplyAskTitle.setText(rowTruckUserMessage.getString("AskTitle"));

                    TextView ReplyAskChoose = (TextView) truckuserMessageHasReplyLayout.findViewById(R.id.ReplyAskChoose);
                    // The chosen answers are parsed from the reply's JSON array and joined with a
                    // full-width comma for display.
                    ReplyAskChoose.setText(myFunc.joinArr(myFunc.jsonArrToList(new JSONArray(rowTruckUserMessageReply.getString("AskChoose"))), "，"));
                }else{
                    truckuserMessageHasReplyLayout.findViewById(R.id.ReplyAskTitleAndChooseLayout).setVisibility(View.GONE);
                }

                TextView replyAddTime = (TextView) truckuserMessageHasReplyLayout.findViewById(R.id.ReplyAddTime);
                replyAddTime.setText(rowTruckUserMessageReply.getString("AddTime"));

                TextView replyContent = (TextView) truckuserMessageHasReplyLayout.findViewById(R.id.Reply);
                replyContent.setText(rowTruckUserMessageReply.getString("Reply"));
                return;
            } else {
                // With no reply, the form is shown. The choice selector appears only for messages
                // with a choice list; otherwise the method returns here.
                truckuserMessageNoReplyLayout.setVisibility(View.VISIBLE);
                truckuserMessageHasReplyLayout.setVisibility(View.GONE);

                if (rowTruckUserMessage.getString("AskList").contains("[")) {
                    truckuserMessageNoReplyLayout.findViewById(R.id.KindSelectViewLinearLayout).setVisibility(View.VISIBLE);
                } else {
                    truckuserMessageNoReplyLayout.findViewById(R.id.KindSelectViewLinearLayout).setVisibility(View.GONE);
                    return;
                }
            }
        }catch (Exception e){
            System.out.println("showMessageReply:"+e);
            dropHUD.showFailText("消息读取错误，请向我们反馈错误");
            return;
        }

        // Reached only for an unanswered message with choices. The selector is loaded with the
        // question title and the AskList items. It uses single selection when AskType is "Radio"
        // and multiple selection otherwise.
        try {
            kindSelectView.itemPopTitle = rowTruckUserMessage.getString("AskTitle");
            kindSelectView.itemTitleArr = myFunc.jsonArrToList(new JSONArray(rowTruckUserMessage.getString("AskList")));
            if (rowTruckUserMessage.getString("AskType").equals("Radio")) {
                kindSelectView.setSingleSelect();
            } else {
                kindSelectView.setMultSelect();
            }
            kindSelectView.reloadData();
        }catch (Exception e){

        }
    }

    @Override
    public void openByLinkUrl(JSONObject linkDic) {
        super.openByLinkUrl(linkDic);
        try {
            if (linkDic.has("TruckUserMessageID")) {
                truckuserMessageID = linkDic.getInt("TruckUserMessageID");
            }
        }catch (Exception ex){
            System.out.println("openByLinkUrl Exception:" + ex);
        }
    }
}
