/*
 * Callbacks through which MyNumEditText reports the start and end of editing, each text change and
 * the keypad's OK key.
 */
package android.fly.com.flytruckuser.myview;

public interface MyNumEditTextListener {
    void myNumEditTextDidBeginEditing();

    void myNumEditTextDidEndEditing();

    void myNumEditTextDidChange();

    void myNumEditTextOKBtnOnClick();
}
