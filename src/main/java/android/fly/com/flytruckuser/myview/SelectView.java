/*
 * Keeps the offered titles in itemTitleArr and the chosen ones in a separate list. The label shows
 * the chosen titles joined in offer order, or 请选择 when none are chosen. A tap on the view fills
 * itemPopView, which the screen must set, with one MyButton per title. A button tap updates the
 * choice, the label and the listener, and in single mode also closes the pop view. The listener
 * hears before and after the pop view shows and hides, and may veto a button tap. After changing
 * itemTitleArr, call reloadData so that choices no longer offered are dropped.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.fly.com.flytruckuser.myui.MyButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** A choice field: shows the chosen titles and offers all of them in the screen's PopView, to pick one or several. */
public class SelectView extends LinearLayout {

    /**
     * Titles are compared with equals, so two equal titles are chosen or cleared together.
     */
    public ArrayList<String> itemTitleArr = new ArrayList<String>();
    public String itemPopTitle = "";
    /**
     * Buttons per row in the pop view, passed to PopView.show.
     */
    public int itemPerRowBtnCount = 1;
    /**
     * Minimum width in px given to each button.
     */
    public int itemTitleMinWidth = 0;
    public PopView itemPopView = null;
    public TextView itemTitleLabel;

    private boolean singleSelect = true;
    /**
     * Ordered by when titles were picked; itemSelectedTitleArr returns them in itemTitleArr order.
     */
    private final ArrayList<String> selectedTitleArr = new ArrayList<String>();
    private SelectViewListener selectViewListener = null;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTitleLabel = new TextView(context);
        itemTitleLabel.setTextColor(0xFF333333);
        itemTitleLabel.setPadding(10, 10, 10, 10);
        addView(itemTitleLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPopView();
            }
        });
    }

    public void setSelectViewListener(SelectViewListener listener) {
        this.selectViewListener = listener;
    }

    public void setSingleSelect() {
        singleSelect = true;
    }

    public void setMultSelect() {
        singleSelect = false;
    }

    /** Keeps the chosen titles that are still offered; a single choice starts with the first title. */
    public void reloadData() {
        // Example: with A, B, C offered and B chosen, setting itemTitleArr to C, A drops B, and
        // single mode then chooses C.
        selectedTitleArr.retainAll(itemTitleArr);
        if (singleSelect) {
            if (selectedTitleArr.isEmpty() && !itemTitleArr.isEmpty()) selectedTitleArr.add(itemTitleArr.get(0));
            while (selectedTitleArr.size() > 1) selectedTitleArr.remove(1);
        }
        showSelectedTitles();
    }

    public ArrayList<String> itemSelectedTitleArr() {
        // Built fresh on each call, so callers may change the returned list.
        ArrayList<String> titles = new ArrayList<String>();
        for (String title : itemTitleArr) {
            if (selectedTitleArr.contains(title)) titles.add(title);
        }
        return titles;
    }

    private void showSelectedTitles() {
        ArrayList<String> titles = itemSelectedTitleArr();
        itemTitleLabel.setText(titles.isEmpty() ? "请选择" : TextUtils.join("，", titles));
    }

    private void showPopView() {
        if (selectViewListener != null) selectViewListener.selectViewPopViewWillShow();
        // Buttons are rebuilt at each opening, so their selected state matches the current choice.
        ArrayList<MyButton> buttons = new ArrayList<MyButton>();
        for (String title : itemTitleArr) {
            final MyButton button = new MyButton(getContext());
            button.setText(title);
            button.setSelected(selectedTitleArr.contains(title));
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    itemClick(button);
                }
            });
            buttons.add(button);
        }
        itemPopView.show(itemPopTitle, buttons, itemPerRowBtnCount, itemTitleMinWidth, new OnClickListener() {
            public void onClick(View v) {
                hidePopView();
            }
        });
        if (selectViewListener != null) selectViewListener.selectViewPopViewDidShow();
    }

    private void itemClick(MyButton button) {
        // A veto leaves the choice, the button and the label unchanged and keeps the pop view
        // open.
        if (selectViewListener != null && !selectViewListener.selectViewItemAllowClick(button)) return;
        String title = button.getText().toString();
        // Single mode replaces the choice, even when the same title is tapped again. Multiple mode
        // toggles: remove returns false for a title not yet chosen, which is then added.
        if (singleSelect) {
            selectedTitleArr.clear();
            selectedTitleArr.add(title);
        } else if (!selectedTitleArr.remove(title)) {
            selectedTitleArr.add(title);
        }
        // In single mode only the tapped button is updated, and the pop view then closes.
        button.setSelected(selectedTitleArr.contains(title));
        showSelectedTitles();
        if (selectViewListener != null) selectViewListener.selectViewItemSelectedChange();
        if (singleSelect) hidePopView();
    }

    private void hidePopView() {
        // Reached both from a single-mode pick and from the close listener (确定 or a tap outside
        // the box).
        if (selectViewListener != null) selectViewListener.selectViewPopViewWillHidden();
        itemPopView.hide();
        if (selectViewListener != null) selectViewListener.selectViewPopViewDidHidden();
    }
}
