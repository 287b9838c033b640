/*
 * Implements a coloured banner message: each show call sets the text and colour, brings the view
 * to the front and schedules it to hide after 2500 ms.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A short message that drops in at the top of the screen and goes away by itself. */
public class DropHUD extends TextView {

    /**
     * A single shared Runnable, so removeCallbacks can cancel a hide that is still pending.
     */
    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public DropHUD(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(20, 30, 20, 30);
        setTextColor(0xFFFFFFFF);
    }

    public void showFailText(String text) {
        show(text, 0xF0E53935);
    }

    public void showSuccessText(String text) {
        show(text, 0xF043A047);
    }

    public void showNetworkFail() {
        // A fixed message shown through the fail style.
        showFailText("网络连接失败，请稍后再试！");
    }

    public void showNoNetworkFail() {
        showFailText("当前网络不可用，请检查网络设置！");
    }

    private void show(String text, int color) {
        setText(text);
        setBackgroundColor(color);
        setVisibility(View.VISIBLE);
        bringToFront();
        // Cancelling the earlier hide gives a new message its full 2.5 s; otherwise the previous
        // message's timer would hide it early.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 2500);
    }
}
