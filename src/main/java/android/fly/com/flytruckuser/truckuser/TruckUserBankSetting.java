/*
 * Lets the signed-in user view and change a bank name and account number. onActivityCreated wires
 * the views and attaches the shared number keyboard to the account field. onResume fills both
 * fields from the cached user record. The submit button runs a validation chain, and changeSetting
 * then posts the values with the user's token. changeSettingCall handles the reply on myHandler:
 * it refreshes the cached user and the fields on success, or clears the login when the result is
 * -1.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.MyNumEditText;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class TruckUserBankSetting extends MyFragment {

    private EditText bankNameEditText;
    private MyNumEditText bankNumEditText;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truckuser_bank_setting, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ContentValues rowUser = user.detail();
        TextView bankUsername = (TextView)findViewById(R.id.CellBankUserName);
        bankUsername.setText(rowUser.getAsString("Name"));

        bankNameEditText = (EditText)findViewById(R.id.BankName);
        bankNumEditText = (MyNumEditText)findViewById(R.id.BankNum);
        bankNumEditText.myNumKeyboard = myNumKeyboard;
        bankNumEditText.myNumKeyboardFHType = 2;
        // The 30-character limit matches the upper bound that submitButtonOnClick checks. The
        // keyboard, type and limit are all assigned before init() is called.
        bankNumEditText.setInputLimit(30);
        bankNumEditText.init();

        submitButton = (Button)findViewById(R.id.SubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButtonOnClick(v);
            }
        });

        setNavigationTitle("修改银行帐号信息");
        setBackButtonDefault();
    }
    @Override
    public void onDestroy() {
        // Hides the soft input tied to the number field's window, so it does not stay on screen
        // once the fragment is gone.
        hiddenKeyboard();
        super.onDestroy();
    }

    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager)myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // bankNumEditText is assigned only in onActivityCreated, so this guard covers a destroy
        // that happens before that point.
        if(bankNumEditText != null) {
            imm.hideSoftInputFromWindow(bankNumEditText.getWindowToken(),0);
            bankNumEditText.clearFocus();
        }
    }

    public void cleanAllInput() {
        bankNameEditText.setText("");
        bankNumEditText.setText("");
    }

    public void submitButtonOnClick(View v) {
        // Checks run in order: an empty bank name, then a name lacking the required substring,
        // then an account number whose length is outside 12 to 30. The first failure shows a
        // message and focuses its field. Only when every check passes is changeSetting called. For
        // example, an 11-digit number fails and a 12-digit one passes.
        if(bankNameEditText.getText().length() == 0) {
            dropHUD.showFailText("请输入正在使用的银行卡开户行！");
            bankNameEditText.requestFocus();
        } else if(bankNameEditText.getText().toString().indexOf("银行") == -1) {
            dropHUD.showFailText("请输入正确的开户行！");
            bankNameEditText.requestFocus();
        } else {
            String bankNumStr = bankNumEditText.getText().toString();
            if (bankNumStr.length() < 12 || bankNumStr.length() > 30) {
                dropHUD.showFailText("请输入正确的银行卡卡号！");
                bankNumEditText.requestFocus();
            } else if(bankNumEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入银行卡卡号！");
                bankNumEditText.requestFocus();
            } else {
                changeSetting();
            }
        }
    }
    public void changeSetting() {
        hiddenKeyboard();

        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://api.primary.example/");
        requestDataDic.put("LessUrl", "https://api.backup.example/");
        requestDataDic.put("ScriptPath", "api/user/ChangeBankInfo.php");
        requestDataDic.put("Token", user.detail().getAsString("Token"));

        // Spaces are stripped from the bank name only; the account number is sent exactly as
        // typed.
        String bankNameString = bankNameEditText.getText().toString().replace(" ","");
        requestDataDic.put("BankName",bankNameString);
        requestDataDic.put("BankNum",bankNumEditText.getText().toString());

        loadingView.setText("数据提交中...");
        loadingView.startAnimation();
        // The callback is passed by name as a string, so renaming changeSettingCall or changing
        // its parameters breaks the reply handling.
        apiRequest.post(requestDataDic, "changeSettingCall");
    }
    // Called by name from apiRequest.post once the request finishes
    public void changeSettingCall(ContentValues requestDataDic,final String returnText) {
        // The reply is handled through myHandler, so the loading view, HUD and fields are updated
        // from that handler's thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.stopAnimation();

                // An empty reply and unparseable JSON both show a network failure. A reply with no
                // Result key only stops the loading animation.
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // On success, the stored user record is replaced when RowUser is
                            // present. The inputs are then cleared and refilled from BankInfo if
                            // it is present; otherwise they stay empty.
                            if (jsonObject.getInt("Result") == 1) {
                                if(jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }

                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                cleanAllInput();
                                if(jsonObject.has("BankInfo")) {
                                    JSONObject rowBankInfo = jsonObject.getJSONObject("BankInfo");
                                    bankNameEditText.setText(rowBankInfo.getString("BankName"));
                                    bankNumEditText.setText(rowBankInfo.getString("BankNum"));
                                }
                            } else if (jsonObject.getInt("Result") == -1) {
                                // A result of -1 drops the cached user and runs the login check
                                // without showing any message.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                // Any other result code shows the server's Message as a failure.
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
    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes, so any unsaved typing is overwritten with the
        // cached BankName and BankNum values.
        ContentValues rowUser = user.detail();
        bankNameEditText.setText(rowUser.getAsString("BankName"));
        bankNumEditText.setText(rowUser.getAsString("BankNum"));
    }
}
