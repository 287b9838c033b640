/*
 * Stacks every page from the listener in one FrameLayout and keeps only nowPage visible.
 * reloadData needs the listener to be set first. selectPage shows a page and then tells the
 * listener, while the default page from reloadData is shown without telling it.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Pages of a screen, one shown at a time. */
public class PageScrollView extends FrameLayout {

    public int nowPage = 0;
    private PageScrollViewListener pageScrollViewListener = null;

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageScrollViewListener(PageScrollViewListener listener) {
        this.pageScrollViewListener = listener;
    }

    /** Builds every page at once and shows the listener's default page. */
    public void reloadData() {
        removeAllViews();
        // totalPage is asked again at each loop test.
        for (int i = 0; i < pageScrollViewListener.totalPage(); i++) {
            addView(pageScrollViewListener.viewForPage(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showPage(pageScrollViewListener.defaultPage());
    }

    public void selectPage(int page) {
        showPage(page);
        pageScrollViewListener.changeToPage(page);
    }

    private void showPage(int page) {
        nowPage = page;
        for (int i = 0; i < getChildCount(); i++) {
            // A page number out of range hides every page.
            getChildAt(i).setVisibility(i == page ? View.VISIBLE : View.GONE);
        }
    }
}
