/*
 * Renders one order row for TruckUserOrderIndex's lists: each call inflates a new cell and fills
 * it from that row's ContentValues, showing quantities and amounts with the number in red followed
 * by a unit. The action button is shown only for Status 2, and a click passes the row to the
 * fragment's buttonClick through myFunc.callMethod. Any exception while filling the cell is
 * printed, and the cell is returned as far as it was filled.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.fly.com.flytruckuser.myview.MyColorString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class TruckUserOrderIndexAdapter extends MyAdapter {
    public TruckUserOrderIndexAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        this.hasBlankCell = true;
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            // A new cell is inflated on every call; the convertView passed in is replaced, not
            // reused.
            convertView = this.mInflater.inflate(R.layout.truckuser_order_index_cell, parent, false);

            final ContentValues rowValues = this.getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.CellOrderNum);
            textView.setText(rowValues.getAsString("OrderNum"));

            textView = (TextView) convertView.findViewById(R.id.CellTransLineName);
            textView.setText(rowValues.getAsString("TransLineName"));

            textView = (TextView) convertView.findViewById(R.id.CellTruckUser);
            // Name and mobile are joined with a single space into one line.
            textView.setText(rowValues.getAsString("TruckUserName") + " " + rowValues.getAsString("TruckUserMobile"));

            textView = (TextView) convertView.findViewById(R.id.CellTruckNumber);
            textView.setText(rowValues.getAsString("TruckNumber"));

            textView = (TextView) convertView.findViewById(R.id.CellStartTime);
            textView.setText(rowValues.getAsString("StartTime"));

            MyColorString myColorString = new MyColorString();
            // The number is drawn in the red color and the unit label in the default color.
            myColorString.append(rowValues.getAsString("TotalTransQuantity"), this.myContext.getResources().getColor(R.color.redColor));
            myColorString.append(" 桶");

            textView = (TextView) convertView.findViewById(R.id.CellTotalTransQuantity);
            textView.setText(myColorString.getString());

            myColorString = new MyColorString();
            myColorString.append(rowValues.getAsString("TotalNeedPay"), this.myContext.getResources().getColor(R.color.redColor));
            myColorString.append(" 元");

            textView = (TextView) convertView.findViewById(R.id.CellTotalNeedPay);
            textView.setText(myColorString.getString());

            myColorString = new MyColorString();
            myColorString.append(rowValues.getAsString("TotalFreight"), this.myContext.getResources().getColor(R.color.redColor));
            myColorString.append(" 元");

            textView = (TextView) convertView.findViewById(R.id.CellTotalFreight);
            textView.setText(myColorString.getString());

            // An empty Mark shows a placeholder text instead; a missing Mark throws, so the rest
            // of the cell is left unfilled.
            if(rowValues.getAsString("Mark").length() > 0) {
                textView = (TextView) convertView.findViewById(R.id.CellMark);
                textView.setText(rowValues.getAsString("Mark"));
            } else {
                textView = (TextView) convertView.findViewById(R.id.CellMark);
                textView.setText("无");
            }

            // The button area shows only for Status 2 and is hidden for every other status.
            if(rowValues.getAsInteger("Status") == 2) {
                convertView.findViewById(R.id.CellButtonLayout).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.CellButtonLayout).setVisibility(View.GONE);
            }

            //绘制按钮属性
            Button button = (Button) convertView.findViewById(R.id.CellButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is attached to the button when it is clicked, because buttonClick
                    // reads the row back from the view's tag.
                    v.setTag(rowValues);
                    // The method is called by its name string, so renaming buttonClick in the
                    // fragment breaks this link.
                    myFunc.callMethod(callObject, "buttonClick", v);
                }
            });

        } catch (Exception e) {
            System.out.println("getContentCellView Exception:" + e);
        }

        return convertView;
    }



}
