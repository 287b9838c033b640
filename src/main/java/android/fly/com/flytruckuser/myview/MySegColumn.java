/*
 * Builds one item per entry of itemTitleArr, each a title above a mark bar, and colours the
 * selected item. reloadData rebuilds the items from the public fields, and selectItem recolours
 * them so only the chosen one has a blue title and bar. A tap selects first and then calls
 * itemClick, so the listener already sees the new itemSelectedIndex. Set the public fields, then
 * call reloadData.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** A row of tabs; tapping one selects it and tells the listener. */
public class MySegColumn extends LinearLayout {

    public ArrayList<String> itemTitleArr = new ArrayList<String>();
    public int itemSelectedIndex = 0;
    /**
     * Each item's fixed width in px, read only by reloadData.
     */
    public int itemWidth = 0;

    private MySegColumnListener mySegColumnListener = null;
    /**
     * Height in px of each mark bar; setDefault's value reaches only items built by a later
     * reloadData.
     */
    private int markHeight = 2;

    public MySegColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMySegColumnListener(MySegColumnListener listener) {
        this.mySegColumnListener = listener;
    }

    /** The default look: white, 20 px on each side, the chosen tab marked by a bar markHeight px high. */
    public void setDefault(int markHeight) {
        this.markHeight = markHeight;
        setBackgroundColor(0xFFFFFFFF);
        setPadding(20, 0, 20, 0);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void reloadData() {
        removeAllViews();
        for (int i = 0; i < itemTitleArr.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(itemTitleArr.get(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 10, 0, 10);
            item.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, markHeight));
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    selectItem(index);
                    if (mySegColumnListener != null) mySegColumnListener.itemClick(index);
                }
            });
            addView(item, new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
        }
        // Reapplies the stored selection to the new items; an index past the end leaves every item
        // unmarked.
        selectItem(itemSelectedIndex);
    }

    /**
     * Does not call the listener, so a selection made in code raises no itemClick.
     */
    public void selectItem(int index) {
        itemSelectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Expects each child as built by reloadData: child 0 the title, child 1 the mark bar.
            LinearLayout item = (LinearLayout) getChildAt(i);
            ((TextView) item.getChildAt(0)).setTextColor(i == index ? 0xFF1E88E5 : 0xFF666666);
            item.getChildAt(1).setBackgroundColor(i == index ? 0xFF1E88E5 : 0x00000000);
        }
    }
}
