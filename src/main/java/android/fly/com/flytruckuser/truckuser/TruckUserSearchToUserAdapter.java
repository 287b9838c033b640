/*
 * Draws each user row of the search list as a cell showing its ID, Name, UserName and Mobile
 * values. Paging state such as hasNextPage and pageArr comes from MyAdapter, which the search
 * fragment reads and updates.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TruckUserSearchToUserAdapter extends MyAdapter {

    public TruckUserSearchToUserAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
    }

    /**
     * Every row is enabled, so taps reach the fragment's item click listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            // A new cell is inflated on every call; the passed convertView is overwritten, not
            // reused.
            convertView = mInflater.inflate(R.layout.truckuser_search_touser_list_cell, parent, false);
            ContentValues rowContentValues = getItem(position);
            ((TextView) convertView.findViewById(R.id.CellID)).setText(rowContentValues.getAsString("ID"));
            ((TextView) convertView.findViewById(R.id.CellName)).setText(rowContentValues.getAsString("Name"));
            ((TextView) convertView.findViewById(R.id.CellUserName)).setText(rowContentValues.getAsString("UserName"));
            ((TextView) convertView.findViewById(R.id.CellMobile)).setText(rowContentValues.getAsString("Mobile"));
        } catch (Exception e) {
            // If filling fails after inflation, the cell is still returned with whatever fields
            // were already set.
            System.out.println("TruckUserSearchToUserAdapter Exception" + e);
        }
        return convertView;
    }
}
