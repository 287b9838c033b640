/*
 * Builds a dark translucent box holding a spinner and a line of text. startAnimation shows it in
 * front of its siblings and sets isStarting; stopAnimation hides it, clears the flag and restores
 * the default text.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The app's one loading indicator; isStarting tells whether a load is under way. */
public class LoadingView extends LinearLayout {

    public boolean isStarting = false;
    private final TextView textView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setPadding(40, 30, 40, 30);
        // A plain ProgressBar is indeterminate and keeps spinning while visible.
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        addView(textView);
        setText("加载中...");
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Leaves the text as it is, so a setText made before the start is shown.
     */
    public void startAnimation() {
        isStarting = true;
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    public void stopAnimation() {
        isStarting = false;
        setVisibility(View.GONE);
        // Restoring the text here means a custom setText lasts only until the next stop.
        setText("加载中...");
    }
}
