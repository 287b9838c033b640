/*
 * Draws one message row: the title with its colour and style, the publish date, and a handled or
 * unhandled status. Row views are reused through a ViewHolder. Handled rows (HasReply 1) are
 * greyed. Otherwise the title takes the server's TitleColor when it contains '#', and TitleType
 * picks bold or italic.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.mode.ArticleRead;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TruckUserMessageAdapter extends MyAdapter {

    public ArticleRead articleRead = null;

    public TruckUserMessageAdapter(Context context, List<ContentValues> recordList)
    {
        super(context, recordList);
        articleRead = new ArticleRead(context);
    }
    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent)
    {
        try {
            final ViewHolder holder;
            // A recycled view is reused only when its tag is this ViewHolder. A view tagged with
            // anything else is replaced by a freshly inflated cell.
            if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass().equals(ViewHolder.class)) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.truckuser_message_list_cell, parent, false);
                holder = new ViewHolder();

                holder.cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                holder.cellPubDate = (TextView) convertView.findViewById(R.id.CellPubDate);
                holder.cellReply = (TextView) convertView.findViewById(R.id.CellReply);
                convertView.setTag(holder);
            }
            try {
                // The colour is reset first because a recycled view keeps the previous row's
                // colour. Without this, an unhandled row could stay grey.
                holder.cellTitle.setTextColor(myContext.getResources().getColor(R.color.darkGrayColor));
                final ContentValues rowContentValues = this.getItem(position);
                if(rowContentValues.getAsInteger("HasReply") == 1)
                    holder.cellTitle.setTextColor(myContext.getResources().getColor(R.color.lightGrayColor));
                else {
                    // A value such as "#FF0000" is parsed and applied, and one without '#' keeps
                    // the dark grey. A missing TitleColor or HasReply throws into the inner catch,
                    // which leaves the rest of the row showing old or empty text.
                    if (rowContentValues.getAsString("TitleColor").indexOf("#") != -1)
                        holder.cellTitle.setTextColor(Color.parseColor(rowContentValues.getAsString("TitleColor")));
                }
                // 'B' is checked before 'I', so a TitleType containing both letters gives bold
                // only. Neither letter resets to the default typeface.
                if(rowContentValues.getAsString("TitleType").indexOf("B") != -1) {
                    holder.cellTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else if(rowContentValues.getAsString("TitleType").indexOf("I") != -1)
                    holder.cellTitle.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                else holder.cellTitle.setTypeface(Typeface.DEFAULT);
                holder.cellTitle.setText(rowContentValues.getAsString("Title"));

                // AddTime is formatted by myFunc.timeToDate and shown after a fixed publish-date
                // label.
                holder.cellPubDate.setText("发布日期：" + myFunc.timeToDate(rowContentValues.getAsString("AddTime")));

                // The status text and its colour follow HasReply: red for unhandled, light grey
                // for handled.
                if(rowContentValues.getAsInteger("HasReply") == 1) {
                    holder.cellReply.setTextColor(myContext.getResources().getColor(R.color.lightGrayColor));
                    holder.cellReply.setText("处理：已处理");
                }
                else {
                    holder.cellReply.setTextColor(myContext.getResources().getColor(R.color.redColor));
                    holder.cellReply.setText("处理：未处理");
                }
            }
            catch(Exception e){
                System.out.println("TruckUserMessageAdapter Exception B:"+e);
            }
        }
        catch(Exception e){
            System.out.println("TruckUserMessageAdapter Exception A:"+e);
        }
        return convertView;
    }

    class ViewHolder
    {
        TextView cellTitle;
        TextView cellPubDate;
        TextView cellReply;
    }
}
