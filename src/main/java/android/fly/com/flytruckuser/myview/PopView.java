/*
 * Shows a dimmed overlay with a centred white box holding a title, the given buttons in rows and a
 * 确定 button. show fills and displays it, and hide only makes it invisible. What a tap does is
 * decided by the buttons' own listeners and the onClose listener.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.fly.com.flytruckuser.myui.MyButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The overlay in which a SelectView offers its choices, closed by its 确定 button or a tap beside it. */
public class PopView extends FrameLayout {

    private final TextView titleView;
    private final LinearLayout buttonBox;
    private final Button closeButton;

    public PopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        box.setPadding(30, 30, 30, 30);
        // Clickable, so taps inside the box are used up there and do not reach the overlay's
        // listener, which closes it.
        box.setClickable(true);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        box.addView(titleView);
        buttonBox = new LinearLayout(context);
        buttonBox.setOrientation(LinearLayout.VERTICAL);
        box.addView(buttonBox);
        closeButton = new Button(context);
        closeButton.setText("确定");
        box.addView(closeButton);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(String title, List<MyButton> buttons, int perRow, int minWidth, OnClickListener onClose) {
        titleView.setText(title);
        // Old rows are removed first, so each show starts from an empty box.
        buttonBox.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < buttons.size(); i++) {
            // A new row starts at every perRow-th button: 5 buttons with perRow 2 give rows of 2,
            // 2 and 1, and the last lone button, with weight 1, fills its row.
            if (i % perRow == 0) {
                row = new LinearLayout(getContext());
                buttonBox.addView(row);
            }
            buttons.get(i).setMinWidth(minWidth);
            // A view can have only one parent, so each call needs buttons not already placed
            // elsewhere.
            row.addView(buttons.get(i), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        closeButton.setOnClickListener(onClose);
        // The same listener answers both 确定 and taps on the dimmed area around the box.
        setOnClickListener(onClose);
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
