/*
 * Binds one money record to each row of the money list, reusing cell views through a ViewHolder
 * tag and coloring the amount by the record's Kind. Rows come from the list given to the
 * constructor and are read through getItem, and hasBlankCell is switched on for MyAdapter to act
 * on.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.mode.ArticleRead;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TruckUserMoneyListAdapter extends MyAdapter {
    public ArticleRead articleRead = null;
    public TruckUserMoneyListAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        this.articleRead = new ArticleRead(context);
        hasBlankCell = true;
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        View contentCell = convertView;
        try {
            ViewHolder holder = null;
            // A recycled view is reused only when its tag is this adapter's ViewHolder. Any other
            // view causes a fresh cell to be inflated.
            if ((convertView == null) || (convertView.getTag() == null) || !convertView.getTag().getClass().equals(ViewHolder.class)) {
                contentCell = this.mInflater.inflate(R.layout.truckuser_money_list_cell, parent, false);
                holder = new ViewHolder();
                holder.cellAmount = ((TextView)contentCell.findViewById(R.id.CellAmount));
                holder.cellOrderNum = ((TextView)contentCell.findViewById(R.id.CellOrderNum));
                holder.cellInfo = ((TextView)contentCell.findViewById(R.id.CellInfo));
                holder.cellAddTime = ((TextView)contentCell.findViewById(R.id.CellAddTime));
                contentCell.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContentValues rowValue = getItem(position);

            holder.cellOrderNum.setText(rowValue.getAsString("OrderNum"));
            holder.cellInfo.setText(rowValue.getAsString("Info"));
            holder.cellAddTime.setText(rowValue.getAsString("AddTime"));

            // Kind 1, 2 and 3 choose the color and the sign. For example, Kind 2 with Amount 12.5
            // shows KindName, a line break, then "- 12.5". Any other Kind leaves the amount view
            // as it was. A missing Kind throws, and the catch logs it and returns the cell without
            // setting the amount.
            if (rowValue.getAsInteger("Kind") == 1) {
                holder.cellAmount.setBackgroundColor(myContext.getResources().getColor(R.color.moneyInColor));
                holder.cellAmount.setText(rowValue.getAsString("KindName") + "\n+ " + rowValue.getAsDouble("Amount"));
            } else if (rowValue.getAsInteger("Kind") == 2) {
                holder.cellAmount.setBackgroundColor(myContext.getResources().getColor(R.color.moneyOutColor));
                holder.cellAmount.setText(rowValue.getAsString("KindName") + "\n- " + rowValue.getAsDouble("Amount"));
            } else if (rowValue.getAsInteger("Kind") == 3) {
                holder.cellAmount.setBackgroundColor(myContext.getResources().getColor(R.color.moneyFreezeColor));
                holder.cellAmount.setText(rowValue.getAsString("KindName") + "\n* " + rowValue.getAsDouble("Amount"));
            }
        }catch (Exception e) {
            System.out.println("TruckUserMoneyListAdapter Exception:" + e);
        }
        return contentCell;
    }

    /**
     * Holds the four text views, which are looked up once per inflated cell.
     */
    class ViewHolder {
        TextView cellAmount;
        TextView cellOrderNum;
        TextView cellInfo;
        TextView cellAddTime;
    }
}
