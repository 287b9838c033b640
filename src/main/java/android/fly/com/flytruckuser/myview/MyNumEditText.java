/*
 * Binds an EditText to the shared MyNumKeyboard. After init, gaining focus or a click shows the
 * keypad for this field and losing focus hides it. Focus changes, each text change and the OK key
 * are reported to the optional MyNumEditTextListener. The system keyboard is suppressed, so
 * myNumKeyboard must be set before the field can gain focus or be clicked.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/** A number field typed on the app's own keypad instead of the system keyboard. */
public class MyNumEditText extends EditText {

    public MyNumKeyboard myNumKeyboard = null;
    /**
     * Read by MyNumKeyboard.showKeyboard: 2 makes the FH key insert ".", and any other value
     * leaves that key blank and disabled.
     */
    public int myNumKeyboardFHType = 0;
    private MyNumEditTextListener myNumEditTextListener = null;

    public MyNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputLimit(int length) {
        // Replaces any filters already set; input longer than length characters is cut off.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }

    public void setMyNumEditTextListener(MyNumEditTextListener listener) {
        this.myNumEditTextListener = listener;
    }

    public void init() {
        // setShowSoftInputOnFocus needs API level 21.
        setShowSoftInputOnFocus(false);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Showing the keypad for this field also makes it the field the keys type
                    // into.
                    myNumKeyboard.showKeyboard(MyNumEditText.this);
                    if (myNumEditTextListener != null) myNumEditTextListener.myNumEditTextDidBeginEditing();
                } else {
                    myNumKeyboard.hideKeyboard();
                    if (myNumEditTextListener != null) myNumEditTextListener.myNumEditTextDidEndEditing();
                }
            }
        });
        // A click on a field that already has the focus raises no focus change, so the keypad is
        // shown here too, for example after OK has hidden it.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                myNumKeyboard.showKeyboard(MyNumEditText.this);
            }
        });
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Fires for keypad input and for setText calls alike.
                if (myNumEditTextListener != null) myNumEditTextListener.myNumEditTextDidChange();
            }
        });
    }

    /** The keypad's OK key: the listener's, else the keypad closes. */
    public void okButtonClick() {
        // A listener takes over the OK key completely, so it must hide the keypad itself if that
        // is wanted.
        if (myNumEditTextListener != null) {
            myNumEditTextListener.myNumEditTextOKBtnOnClick();
        } else {
            myNumKeyboard.hideKeyboard();
        }
    }
}
