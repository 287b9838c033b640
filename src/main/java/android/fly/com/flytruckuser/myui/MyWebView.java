/*
 * Wraps WebView, adding only a call that turns off the on-screen zoom buttons; the constructor
 * passes its XML attributes straight through.
 */
package android.fly.com.flytruckuser.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Zooming stays possible, without the on-screen zoom buttons. */
    public void setZoomControlHidden() {
        getSettings().setDisplayZoomControls(false);
    }
}
