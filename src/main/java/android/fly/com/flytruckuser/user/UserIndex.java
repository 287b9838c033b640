/*
 * Drives the signed-in user's "me" screen. It builds a fixed list of menu rows and maps taps by
 * row position to child screens, the update check or logout. It also refreshes the profile and
 * uploads a new photo through API calls. The row positions built in initDataList must match
 * listBtnClick here and the position checks in UserIndexAdapter. A photo change runs as a chain of
 * activity results: a source dialog opens the gallery or camera, the picked image goes to a crop
 * activity, and the cropped bitmap is uploaded. Server replies arrive in uploadCall and
 * refreshUserInfoCall, which post their work to myHandler before touching views.
 */
package android.fly.com.flytruckuser.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.article.ArticleHelp;
import android.fly.com.flytruckuser.mode.UpdateApp;
import android.fly.com.flytruckuser.myui.MyDialog;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.fly.com.flytruckuser.truckuser.TruckUserComplain;
import android.fly.com.flytruckuser.truckuser.TruckUserMessage;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, adapter and updater outlive view re-creation; only the views and their listeners are
 * rebound on each onActivityCreated.
 */
public class UserIndex extends MyFragment {
    
    PullRefreshView pullRefreshView = null;
    
    private List<ContentValues> dataList;
    private ListView listView;
    private UserIndexAdapter adapter = null;
    
    /**
     * The camera capture writes this file on external storage, and the camera branch of
     * onActivityResult reopens the same path for cropping.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * These three request codes tell onActivityResult which step of the photo chain returned:
     * gallery pick, camera shot or crop.
     */
    private static final int IMAGE_REQUEST_CODE = 3001;
    private static final int CAMERA_REQUEST_CODE = 3002;
    private static final int RESULT_REQUEST_CODE = 3003;
    
    private UpdateApp updateApp = null;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_index, container, false);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // isFirstStart guards one-time setup, so the data list, adapter, updater and broadcast
        // receivers are created once even when the view is rebuilt after returning from the back
        // stack.
        if( isFirstStart ) {
            dataList = new ArrayList<ContentValues>();
            adapter = new UserIndexAdapter(myContext,  dataList);
            // The adapter's header photo button calls back into this fragment through callObject
            // to reach userPhotoClick.
            adapter.callObject = this;
            updateApp = new UpdateApp(myContext);
            registerBroadcast();
        }
        
        setNavigationTitle("我");

        // The ListView and PullRefreshView belong to the newly inflated view, so they are looked
        // up and wired on every call.
        listView = (ListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener(){
            @Override
            public void onRefresh(PullRefreshView view) {
                // The refresh request starts 200 ms after the pull gesture fires.
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                    refreshUserInfo();
                    }
                }, 200);
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while signed out, when initDataList has left the list empty
                // anyway.
                if( user.isLogin() )listBtnClick(position);
            }
        });
        
        // Rows are built only on the first start. Later starts reuse the existing list, while
        // login broadcasts and link opens rebuild it.
        if( isFirstStart )initDataList();
    }
    
    /**
     * Maps a tapped row position to its action, and the numbers must match the row order in
     * initDataList: for example, position 3 is the messages row and 11 the logout row. Positions
     * without a branch, such as row 0, the ID card row 2 and the spacers, do nothing here.
     */
    public void listBtnClick(int rowNum)
    {
        //我的消息
        if(rowNum == 3)
        {
            startFragment(new TruckUserMessage());
        }
        
        //修改密码
        if(rowNum == 5)
        {
            startFragment(new UserPassword());
        }
        
        //使用帮助
        if(rowNum == 6)
        {
            startFragment(new ArticleHelp());
        }
        
        //投诉建议
        if(rowNum == 7)
        {
            startFragment(new TruckUserComplain());
        }
        
        //更新软件
        if(rowNum == 8)
        {
            updateApp.checkUpdate(true);            
        }

        //关于我们
        if(rowNum == 9)
        {
            startFragment(new UserAbout());
        }
        
        //注销登录
        if(rowNum == 11) logoutOnClick();
        
    }
    
    /**
     * After a login broadcast the menu is rebuilt, since initDataList leaves it empty while signed
     * out.
     */
    protected void receiveBroadcastUserLogin(Context context, Intent intent) {
        super.receiveBroadcastUserLogin(context, intent);
        
        initDataList();
    }
    
    /**
     * A message reply only changes the unreplied count that the adapter reads from user.detail(),
     * so redrawing the rows is enough to update the badge on row 3.
     */
    protected void receiveBroadcastTruckUserMessageReply(Context context, Intent intent) {
        super.receiveBroadcastTruckUserMessageReply(context, intent);
        
        adapter.notifyDataSetChanged();
    }
    
    /**
     * When this screen is visible again after a back stack change, any pull refresh is ended and
     * the rows are redrawn after 500 ms, so user data changed on other screens shows up.
     */
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        
        if( isTrueVisible() ) {
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    pullRefreshView.finishRefresh();
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }
    
    /**
     * Rebuilds the menu inside the same list object the adapter holds. It adds a profile row at 0,
     * spacer rows carrying only Height (15 dp) at 1, 4, 10 and 12, and icon rows at 2, 3, 5 to 9
     * and 11, thirteen rows in all. If checkLogin reports no login, the list stays empty.
     */
    public void initDataList(){
        try{
            dataList.clear();
            ContentValues value;
            if( user.checkLogin(fragmentManager) ){
                
                // The adapter draws row 0 from user.detail() rather than from these values, so
                // this row only reserves the slot.
                value = new ContentValues();
                value.put("UserPhoto","");
                value.put("Name","张三");
                value.put("Mobile","13000000000");
                dataList.add(value);
                
                value = new ContentValues();
                value.put("Height","15");
                dataList.add(value);
                 
                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon1);
                value.put("Name","身份证号");
                dataList.add(value);
                 
                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon2);
                value.put("Name","我的消息");
                dataList.add(value);
                 
                value = new ContentValues();
                value.put("Height","15");
                dataList.add(value);

                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon7);
                value.put("Name","修改密码");
                dataList.add(value);
                
                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon8);
                value.put("Name","使用帮助");
                dataList.add(value);
                
                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon9);
                value.put("Name","投诉建议");
                dataList.add(value);
                
                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon10);
                value.put("Name","更新软件");
                dataList.add(value);
                
                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon12);
                value.put("Name","关于我们");
                dataList.add(value);
                
                value = new ContentValues();
                value.put("Height","15");
                dataList.add(value);

                value = new ContentValues();
                value.put("Icon",R.drawable.user_index_icon11);
                value.put("Name","退出账户");
                dataList.add(value);
                 
                value = new ContentValues();
                value.put("Height","15");
                dataList.add(value);
            }
             
            // The same list is handed back and redrawn. An exception is printed and leaves
            // whatever rows were added before it.
            adapter.setList(dataList);
            adapter.notifyDataSetChanged();
             
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel is handled. Each step swallows its own exceptions, so a
        // failing step simply ends the chain.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                try {
                    // The gallery returns the picked image's URI in the result intent, and that
                    // URI goes straight to cropping.
                    startPhotoZoom(data.getData());
                } catch (Exception e) { }
                break;
            case CAMERA_REQUEST_CODE:
                try {
                    // The camera wrote to the file that userPhotoClick set as EXTRA_OUTPUT, so the
                    // same path is rebuilt here. Without a storage card no such file was
                    // requested, and an error text is shown instead.
                    if (myFunc.hasSdcard()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        dropHUD.showFailText("未找到存储卡，无法存储照片！");
                    }
                } catch (Exception e) { }
                break;
            case RESULT_REQUEST_CODE:
                try {
                    // The crop step returns the bitmap inside the result extras because
                    // startPhotoZoom asked for return-data.
                    if (data != null) {
                        postUserPhoto(data);
                    }
                } catch (Exception e) { }
                break;
            }
        }
    }
    
    /**
     * Called from the adapter's photo button. Item 0 opens a content picker limited to image types
     * and item 1 opens the camera; each reports back to onActivityResult under its own request
     * code.
     */
    public void userPhotoClick(View v) {
        String [] photoSourceArr = {"从相册选择","新拍摄一张"}; 
        new MyDialog.Builder(myContext)
        .setTitle("请选择照片来源?")
        .setItems(photoSourceArr, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if( which == 0 ){
                    Intent intentFromGallery = new Intent();
                    intentFromGallery.setType("image/*");
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                }
                if( which == 1 ){
                     Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                     // The output file is set only when a storage card exists, which matches the
                     // check in the CAMERA_REQUEST_CODE branch.
                     if (myFunc.hasSdcard()) {
                         intentFromCapture.putExtra(
                         MediaStore.EXTRA_OUTPUT,
                         Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                     }
                     startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                }
                dialog.dismiss();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create()
        .show();
    }
    
    /**
     * Sends the image to the crop action with a 1:1 aspect ratio and a 300 by 300 output, asking
     * for the result as data. The result comes back under RESULT_REQUEST_CODE with a bitmap extra.
     * If launching fails, the exception is swallowed and nothing happens.
     */
    public void startPhotoZoom(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, RESULT_REQUEST_CODE);
        } catch (Exception e) { }
     }
    
    /**
     * Reads the cropped bitmap from the "data" extra, encodes it with bitmapToBase64 and posts it
     * with the stored token. The reply handler is named by the string "uploadCall", so that method
     * must keep its name and its (ContentValues, String) parameters.
     */
    private void postUserPhoto(Intent data) {
        try {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                
                ContentValues rowUser = user.detail();
                
                ContentValues requestDataDic = new ContentValues();
                // Both a MainUrl and a LessUrl host are sent along with the script path.
                requestDataDic.put("MainUrl", "https://api.main-host.example/");
                requestDataDic.put("LessUrl", "https://api.backup-host.example/");
                requestDataDic.put("ScriptPath","api/user/PhotoUpload.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("UserPhoto", myFunc.bitmapToBase64(photo));
                
                apiRequest.post(requestDataDic, "uploadCall");
            }
        } catch (Exception e) { }
    }

    /**
     * Handles the upload reply on myHandler. Result 1 stores any returned RowUser and redraws, so
     * the header reloads the photo path; -1 clears the stored user data and calls checkLogin; any
     * other value shows the server's Message. Empty text or unparsable JSON shows the network
     * error, and a reply without a Result key is ignored.
     */
    public void uploadCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                if(returnText.length()!= 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if( jsonObject.has("Result") ) {
                            if( jsonObject.getInt("Result") == 1 ) {
                                
                                if( jsonObject.has("RowUser") ) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                
                                adapter.notifyDataSetChanged();
                                
                            } else if( jsonObject.getInt("Result") == -1 ) {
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
    
    //注销登录
    public void logoutOnClick() {
        // The confirmation dialog is offered only while logged in, and its positive button runs
        // logout.
        if( user.isLogin() ) {
            new MyDialog.Builder(myContext)
            .setTitle("操作提示")
            .setMessage("确认退出？")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    logout();
                }
            })
            .create().show();
        }
    }
    
    /**
     * Clears the stored user data and empties the menu before checkLogin, so the screen shows no
     * rows while signed out.
     */
    public void logout() {
        if( user.isLogin() ) {
            user.clearUserDic();
            dataList.clear();
            adapter.notifyDataSetChanged();
            user.checkLogin(fragmentManager);
        }
    }
    
    //刷新用户信息
    public void refreshUserInfo() {
        
        if( user.isLogin() ) {
            try{
                 ContentValues rowUser = user.detail();
                 ContentValues requestDataDic = new ContentValues();
                 requestDataDic.put("MainUrl", "https://api.main-host.example/");
                 requestDataDic.put("LessUrl", "https://api.backup-host.example/");
                 requestDataDic.put("ScriptPath","api/user/Refresh.php");
                 requestDataDic.put("Token", rowUser.getAsString("Token"));
                 
                 apiRequest.post(requestDataDic,"refreshUserInfoCall");
                 loadingView.startAnimation();
                 
            }catch(Exception e){ }
        }else{
            pullRefreshView.finishRefresh();
        }
       
    }
    
    /**
     * Ends the pull refresh and the loading animation first, whatever the outcome. Result handling
     * matches uploadCall, except that the redraw after success is delayed by 500 ms.
     */
    public void refreshUserInfoCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                pullRefreshView.finishRefresh();
                loadingView.stopAnimation();
                if(returnText.length()!= 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if( jsonObject.has("Result") ) {
                            if( jsonObject.getInt("Result") == 1 ) {
                                
                                if( jsonObject.has("RowUser") ) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                
                                myHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                }, 500);
                                 
                            } else if( jsonObject.getInt("Result") == -1 ) {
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
    
    /**
     * After the base handling, rebuilds the menu and then requests fresh user data.
     */
    public void openByLinkUrl(JSONObject linkDic) {
        super.openByLinkUrl(linkDic);
        try{
            initDataList();
            refreshUserInfo();
        }catch(Exception e){ }
    }
    
    
}
