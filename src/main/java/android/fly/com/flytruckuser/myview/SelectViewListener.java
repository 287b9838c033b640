/*
 * Declares the callbacks a select view makes around showing and hiding its pop-up view, for
 * allowing an item button's click, and for a selection change.
 */
package android.fly.com.flytruckuser.myview;

import android.fly.com.flytruckuser.myui.MyButton;

public interface SelectViewListener {
    void selectViewPopViewWillShow();

    void selectViewPopViewDidShow();

    void selectViewPopViewWillHidden();

    void selectViewPopViewDidHidden();

    boolean selectViewItemAllowClick(MyButton btn);

    void selectViewItemSelectedChange();
}
