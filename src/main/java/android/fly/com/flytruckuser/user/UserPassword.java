/*
 * Password-change screen fragment that checks three password fields, then posts the old and new
 * passwords with the stored user token to the password script and shows the server's reply.
 * submitButtonOnClick gates changePassword, whose response comes back to changePasswordCall by
 * name. On success that handler refreshes the stored user and clears the form. onActivityCreated
 * binds the fields and must run before the other methods.
 */
package android.fly.com.flytruckuser.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPassword extends MyFragment {

    private EditText passwordOldEditText;
    private EditText passwordNewEditText;
    private EditText passwordNewReEditText;

    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_password, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        passwordOldEditText = (EditText)  findViewById(R.id.PasswordOld);
        passwordNewEditText = (EditText)  findViewById(R.id.PasswordNew);
        passwordNewReEditText = (EditText)  findViewById(R.id.PasswordRe);

        submitButton = (Button)  findViewById(R.id.SubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitButtonOnClick(v);
            }
        });
        setNavigationTitle("密码修改");
        setBackButtonDefault();
    }

    @Override
    public void onDestroy() {
        // Hides any open soft keyboard as the screen is destroyed, before the superclass teardown
        // runs.
        hiddenKeyboard();
        super.onDestroy();
    }

    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager)myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordOldEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordNewEditText.getWindowToken(), 0); imm.hideSoftInputFromWindow(passwordNewReEditText.getWindowToken(), 0);
        passwordOldEditText.clearFocus();
        passwordNewEditText.clearFocus(); passwordNewReEditText.clearFocus();
    }

    /**
     * Called after a successful change so the old and new passwords do not stay in the fields.
     */
    public void cleanAllInput() {
        passwordOldEditText.setText("");
        passwordNewEditText.setText(""); passwordNewReEditText.setText("");
    }

    public void submitButtonOnClick(View view)
    {
        // Checks stop at the first failure, focus the failing field and reopen the keyboard, in
        // this order: old empty, new empty, new shorter than 6, confirm empty, then new and
        // confirm not equal. For example, a new password abc12 (5 characters) fails the length
        // check even if the confirm field is blank. The final comparison is exact, including case
        // and spaces.
        if(passwordOldEditText.getText().length()==0) {
            dropHUD.showFailText("请输入当前正在使用的密码！");
            passwordOldEditText.requestFocus(); showKeyboard();
        }else if(passwordNewEditText.getText().length()==0){
            dropHUD.showFailText("请输入新的密码！");
            passwordNewEditText.requestFocus(); showKeyboard();
        }else if(passwordNewEditText.getText().length()<6){
            dropHUD.showFailText("密码长度不能少于6位！");
            passwordNewEditText.requestFocus(); showKeyboard();
        }else if(passwordNewReEditText.getText().length()==0){
            dropHUD.showFailText("请再次输入新密码！");
            passwordNewReEditText.requestFocus(); showKeyboard();
        }else if(!passwordNewEditText.getText().toString().equals(passwordNewReEditText.getText().toString())){
            dropHUD.showFailText("两次输入的密码不一致！");
            passwordNewReEditText.requestFocus(); showKeyboard();
        }else {
            changePassword();
        }
    }

    public void changePassword() {
        hiddenKeyboard();
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl","https://api.primary.example/");
        requestDataDic.put("LessUrl","https://api.fallback.example/");
        requestDataDic.put("ScriptPath","api/user/Password.php");
        // The token comes from the stored user detail, so a logged-in user is expected; both
        // passwords are sent as the typed text.
        requestDataDic.put("Token",user.detail().getAsString("Token"));
        requestDataDic.put("PasswordOld",passwordOldEditText.getText().toString());
        requestDataDic.put("PasswordNew",passwordNewEditText.getText().toString());
        loadingView.setText("数据提交中...");
        loadingView.startAnimation();
        // The string matches changePasswordCall below, which receives the reply and stops the
        // loading animation.
        apiRequest.post(requestDataDic, "changePasswordCall");
    }

    public void changePasswordCall(ContentValues requestDataDic,final String returnText) {
        // Posted to myHandler so view updates run on the handler's thread rather than the thread
        // that delivered the response.
        myHandler.post(new Runnable(){
            public void run(){
                loadingView.stopAnimation();
                if(returnText.length()==0){
                    dropHUD.showNetworkFail();
                }else{
                    try{
                        JSONObject jsonObject = new JSONObject(returnText);
                        if(jsonObject.has("Result")) {
                            // Result 1 stores any returned RowUser, shows the Message and clears
                            // the form; -1 clears the stored user and lets checkLogin handle the
                            // signed-out state; other values show Message. A reply with no Result
                            // key only stops the animation.
                            if(jsonObject.getInt("Result")==1) {
                                if(jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                cleanAllInput();
                            }else{
                                if(jsonObject.getInt("Result")==-1) {
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                }else{
                                    dropHUD.showFailText(jsonObject.getString("Message"));
                                }
                            }
                        }
                    }catch(JSONException e){
                        // Only JSON errors, such as a missing Result value type or Message, are
                        // caught here and shown as a network failure.
                        dropHUD.showNetworkFail();
                    }
                }
            }
        });
    }

}
