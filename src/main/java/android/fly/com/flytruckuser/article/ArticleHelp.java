/*
 * Shows the help page bundled in the app's assets inside a web view, under the 使用帮助 title.
 */
package android.fly.com.flytruckuser.article;

import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myui.MyWebView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** 使用帮助: the help page shipped with the app. */
public class ArticleHelp extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.article_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup waits until the activity exists, so the layout inflated in onCreateView can be
        // searched for the web view.
        super.onActivityCreated(savedInstanceState);
        setNavigationTitle("使用帮助");
        setBackButtonDefault();
        MyWebView webView = (MyWebView) findViewById(R.id.WebView);
        webView.setZoomControlHidden();
        webView.loadUrl("file:///android_asset/Doc/Help.html");
    }
}
