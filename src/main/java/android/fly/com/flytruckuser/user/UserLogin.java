/*
 * Login screen fragment that checks a phone number and password, posts them to the login script,
 * and also tries a token-based auto-login when the screen is set up. Both requests name loginCall
 * as their reply handler, so manual and automatic login share one path. On success that path
 * stores the returned user row, sends a login broadcast, sets the push alias and tags, and removes
 * this fragment. onActivityCreated must run first because it binds the fields that every other
 * method reads.
 */
package android.fly.com.flytruckuser.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.MyNumEditText;
import android.fly.com.flytruckuser.myview.MyNumEditTextListener;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class UserLogin extends MyFragment {

    private MyNumEditText userNameEditText;
    private EditText passwordEditText;

    private Button loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_login, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userNameEditText = (MyNumEditText) findViewById(R.id.UserName); passwordEditText = (EditText)  findViewById(R.id.Password);
        // The number field uses the fragment's shared myNumKeyboard instead of the system
        // keyboard. setInputLimit(11) caps entry at the 11 digits the click handler later
        // requires. init() runs last, after the keyboard, type and limit are assigned.
        userNameEditText.myNumKeyboard = myNumKeyboard;
        userNameEditText.myNumKeyboardFHType = 2;
        userNameEditText.setInputLimit(11);
        userNameEditText.init();
        userNameEditText.setMyNumEditTextListener(new MyNumEditTextListener(){
            @Override
            public void myNumEditTextDidBeginEditing(){}
            @Override
            public void myNumEditTextDidEndEditing(){}
            @Override
            public void myNumEditTextDidChange(){}
            @Override
            public void myNumEditTextOKBtnOnClick() {
                // Pressing OK on the number keypad hides it and moves focus to the password field
                // with the system keyboard, so entry flows from phone number to password.
                myNumKeyboard.hideKeyboard(); passwordEditText.requestFocus(); showKeyboard();
            }
        });
        loginButton = (Button)  findViewById(R.id.LoginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                loginButtonClick(v);
            }
        });
        //配置参数
        setDefaultLoginValue();
        //自动登录
        autoLogin();
    }

    /**
     * Hides the system soft keyboard for both fields' windows and clears their focus; it is called
     * before a login request is sent.
     */
    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager)myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        userNameEditText.clearFocus();
        passwordEditText.clearFocus();
    }

    public void setDefaultLoginValue() {
        // Prefills the phone number from the stored config only when a non-empty UserName is
        // saved; null or empty leaves the field untouched.
        String defaultUserName = config.detail().getAsString("UserName");
        if(defaultUserName!=null && defaultUserName.length()>0) {userNameEditText.setText(defaultUserName);}
    }

    public void loginButtonClick(View view) {
        try {
            // Checks run in this order and stop at the first failure, each focusing the failing
            // field: empty number, empty password, then a number whose length is not 11. For
            // example, a 10-digit number with a password typed reaches the third branch.
            if(userNameEditText.getText().length()==0)
            {
                dropHUD.showFailText("请输入您的手机号码！"); userNameEditText.requestFocus();
            }else if(passwordEditText.getText().length()==0){
                dropHUD.showFailText("请输入您的登录密码！"); passwordEditText.requestFocus();
            }else if(userNameEditText.getText().length()!=11)
            {
                dropHUD.showFailText("手机号码不正确，请检查！"); userNameEditText.requestFocus();
            }else{
                hiddenKeyboard();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://api.primary.example/");
                requestDataDic.put("LessUrl", "https://api.fallback.example/");
                requestDataDic.put("ScriptPath", "api/user/Login.php");
                requestDataDic.put("UserName", userNameEditText.getText().toString());
                // The password is sent as myFunc.md5 of the typed text rather than the raw text,
                // together with this device's JPush registration ID.
                requestDataDic.put("Password", myFunc.md5(passwordEditText.getText().toString()));
                requestDataDic.put("JPushAlias", JPushInterface.getRegistrationID(myContext));
                loadingView.startAnimation();
                // The string matches loginCall below, which takes the request values and the
                // response text; the loading animation started above is stopped there.
                apiRequest.post(requestDataDic, "loginCall");

            }
        }catch (Exception e){
            ;
        }
    }

    public void loginCall(ContentValues requestDataDic,final String returnText) {
        // Work is posted to myHandler so every view update runs on the handler's thread, whatever
        // thread delivers the response.
        myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                // An empty response is treated as a network failure, while a parsed reply with no
                // Result key only stops the loading animation.
                if (returnText.length() == 0) {
                    dropHUD.showNetworkFail();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // Result 1 means success; -1 clears the stored user and hands control
                            // to user.checkLogin; any other value shows the server's Message.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }

                                // Announces the successful login to any receiver registered for
                                // this action, with the extra Result set to Success.
                                Intent intent = new Intent(); intent.setAction("android.fly.com.flytruckuser.UserLogin"); intent.putExtra("Result","Success");
                                sendBroadcast(intent);

                                ContentValues userDic = user.detail();
                                Set<String> tagAliasSet = new TreeSet<String>();
                                // Tags are read from the stored user after writeUserDic, so ID 42
                                // and CompanyID 7 give TruckUser_42 and TruckUserCompany_7; a
                                // missing key puts the text null into the tag.
                                tagAliasSet.add("TruckUser_"+userDic.getAsString("ID"));
                                tagAliasSet.add("TruckUserCompany_"+userDic.getAsString("CompanyID"));
                                JPushInterface.setAliasAndTags(myContext,JPushInterface.getRegistrationID(myContext),tagAliasSet,null);
                                removeUserLogin();
                            } else {
                                if (jsonObject.getInt("Result") == -1) {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                } else {
                                    dropHUD.showFailText(jsonObject.getString("Message"));
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any parse or lookup error, such as a missing Message, is printed and
                        // shown as a network failure.
                        System.out.println("login Call:" + e);
                        dropHUD.showNetworkFail();
                    }
                }
            }
        });
    }

    /**
     * Runs only when no user is logged in and a non-empty Token is stored. It sends a GET to the
     * auto-login script without starting the loading animation. The reply goes through loginCall,
     * so a valid token logs in and closes this screen just as a manual login does.
     */
    public void autoLogin() {
        try {
            if(!user.isLogin()) {
                String token = config.detail().getAsString("Token");
                if(token!=null && token.length()>0) {
                    ContentValues requestDataDic = new ContentValues();
                    requestDataDic.put("MainUrl", "https://api.primary.example/");
                    requestDataDic.put("LessUrl", "https://api.fallback.example/");
                    requestDataDic.put("ScriptPath", "api/user/AutoLogin.php");
                    requestDataDic.put("Token",token);
                    requestDataDic.put("JPushAlias",JPushInterface.getRegistrationID(myContext));
                    apiRequest.get(requestDataDic, "loginCall");
                }
            }
        }catch (Exception e){
            ;
        }
    }

    /**
     * Removes the fragment found under the tag UserLogin, using bottom slide animations; the
     * fragment must have been added under that tag for the lookup to find it.
     */
    public void removeUserLogin() {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_enter, R.anim.bottom_exit);
            transaction.remove(fragmentManager.findFragmentByTag("UserLogin"));
            transaction.commit();
        }catch (Exception e){
        }
    }
}
