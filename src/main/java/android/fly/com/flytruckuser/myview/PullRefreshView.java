/*
 * Wraps a ListView with id ListView below a hidden header. A downward move of more than 10 px that
 * starts while the list is at its top is taken from the list. From then on the header follows the
 * pull, and lifting past pullDistance calls the listener's onRefresh. The listener must call
 * finishRefresh to hide the header and allow the next pull. While refreshing, or with no listener,
 * touches stay with the list.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** Holds a list; pulling the list down from its top shows a header and asks the listener to refresh. */
public class PullRefreshView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(PullRefreshView view);
    }

    private RefreshListener refreshListener = null;
    private final TextView headerView;
    /**
     * 60 dp in px, e.g. 120 px at density 2.
     */
    private final float pullDistance;
    /**
     * Set by onInterceptTouchEvent because a down on the list is handled by the list and never
     * reaches onTouchEvent.
     */
    private float downY = 0;
    /**
     * Set when onRefresh is called and cleared only by finishRefresh; while it is true, pulls are
     * ignored.
     */
    private boolean refreshing = false;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = 60 * getResources().getDisplayMetrics().density;
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, 20, 0, 20);
        headerView.setTextColor(0xFF999999);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    private boolean listAtTop() {
        ListView listView = (ListView) findViewById(R.id.ListView);
        // An empty list counts as being at the top; otherwise the first item must be showing and
        // not scrolled above the top edge.
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        // Returning true takes the gesture from the list, which gets ACTION_CANCEL; later moves
        // come to onTouchEvent, still measured from the original down.
        return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && refreshListener != null
                && ev.getY() - downY > 10 && listAtTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || refreshListener == null) return false;
        // Measured from the first touch, so the 10 px that started the pull count toward
        // pullDistance.
        float pulled = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                headerView.setText(pulled > pullDistance ? "松开刷新" : "下拉刷新");
                // Moving back above the start point hides the header again.
                headerView.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                // At density 2, lifting 130 px below the start refreshes, while 100 px only hides
                // the header.
                if (pulled > pullDistance) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    refreshListener.onRefresh(this);
                } else {
                    headerView.setVisibility(View.GONE);
                }
                break;
            // ACTION_CANCEL and other actions end the pull without a refresh.
            default:
                headerView.setVisibility(View.GONE);
        }
        return true;
    }
}
