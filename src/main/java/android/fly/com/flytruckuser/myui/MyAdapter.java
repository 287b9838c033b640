/*
 * Holds the rows and paging state shared by the list adapters; subclasses draw the rows in
 * getContentCellView. When hasBlankCell is set, position 0 is a spacer and every row sits one
 * position later, which getTruePosition undoes.
 */
package android.fly.com.flytruckuser.myui;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.mode.User;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Base of the list adapters: the rows, an optional blank spacer cell before them, and the server's paging. */
public abstract class MyAdapter extends BaseAdapter {

    public LayoutInflater mInflater;
    public Context myContext;
    public MyFunction myFunc;
    public User user;
    public Object callObject = null;
    public int tag = 0;
    public boolean hasBlankCell = false;
    public ContentValues pageArr = null;
    protected List<ContentValues> list;

    public MyAdapter(Context context, List<ContentValues> list) {
        this.myContext = context;
        this.list = list;
        this.myFunc = new MyFunction();
        this.user = new User(context);
        this.mInflater = LayoutInflater.from(context);
    }

    public void setList(List<ContentValues> list) {
        this.list = list;
    }

    public int getTruePosition(int position) {
        // With the spacer, list position 3 is row 2; without it, positions and rows match.
        return hasBlankCell ? position - 1 : position;
    }

    public int getCount() {
        return list.size() + (hasBlankCell ? 1 : 0);
    }

    public ContentValues getItem(int position) {
        int truePosition = getTruePosition(position);
        // null for the spacer and for positions past the rows.
        return truePosition < 0 || truePosition >= list.size() ? null : list.get(truePosition);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (hasBlankCell && position == 0) {
            // The spacer is inflated anew each time, without reusing convertView.
            return mInflater.inflate(R.layout.public_cell_blank, parent, false);
        }
        return getContentCellView(position, convertView, parent);
    }

    /**
     * position still counts the spacer, so implementations map it through getTruePosition or
     * getItem.
     */
    public abstract View getContentCellView(int position, View convertView, ViewGroup parent);

    public int getThisPage() {
        // Before the first page arrives this is 0, so getNextPage asks for page 1.
        return pageArr == null ? 0 : pageArr.getAsInteger("ThisPage");
    }

    public boolean hasNextPage() {
        // For example, ThisPage 2 of PageCount 3 has a next page, while 3 of 3 does not.
        return pageArr != null && pageArr.getAsInteger("ThisPage") < pageArr.getAsInteger("PageCount");
    }

    public int getNextPage() {
        return getThisPage() + 1;
    }

    public boolean isFirstLoad() {
        return pageArr == null;
    }

    public void setPageArrDefault() {
        // A single page of one, so hasNextPage and isFirstLoad both become false.
        pageArr = new ContentValues();
        pageArr.put("ThisPage", 1);
        pageArr.put("PageCount", 1);
    }
}
