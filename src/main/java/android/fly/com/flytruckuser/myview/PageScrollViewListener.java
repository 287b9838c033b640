/*
 * Supplies a paging view with its page views, page count and default page, and tells it of page
 * changes, along with a few display settings.
 */
package android.fly.com.flytruckuser.myview;

import android.view.View;

public interface PageScrollViewListener {
    View viewForPage(int page);

    int totalPage();

    boolean showPageControll();

    int defaultPage();

    void changeViewTag(View view, int fromTag, int toTag);

    void changeToPage(int page);

    int autoScrollSeconds();
}
