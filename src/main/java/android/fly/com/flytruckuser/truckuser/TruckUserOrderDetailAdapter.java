/*
 * Builds the cells of the order detail list from each row's key-value data: station, contact,
 * goods and amounts. Taps on each cell's button are forwarded to the callObject set by the
 * fragment.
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

public class TruckUserOrderDetailAdapter extends MyAdapter {

    public TruckUserOrderDetailAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        hasBlankCell = true;
    }
    /**
     * Rows cannot be selected or clicked; the cell's button is the only interaction.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getContentCellView(int position, View cellView, ViewGroup parent) {
        try {
            // A new cell is inflated on every call, and the passed-in view is not reused.
            cellView = mInflater.inflate(R.layout.truckuser_order_detail_cell, parent, false);
            final ContentValues rowValues = getItem(position);
            MyColorString colorString = new MyColorString();

            ((TextView)cellView.findViewById(R.id.CellStationName)).setText(rowValues.getAsString("StationName"));

            // The contact name is shown in blue, followed by the mobile number in the default
            // colour.
            colorString.append(rowValues.getAsString("StationUserName"), myContext.getResources().getColor(R.color.blueColor));
            colorString.append(" " + rowValues.getAsString("StationUserMobile"));
            ((TextView)cellView.findViewById(R.id.CellStationUser)).setText(colorString.getString());

            ((TextView)cellView.findViewById(R.id.CellGoodsName)).setText(rowValues.getAsString("GoodsName"));

            colorString = new MyColorString();
            // Each amount is the raw value in red followed by a plain unit, so a Freight of 12
            // shows as 12 元/桶 with only the 12 coloured.
            colorString.append(rowValues.getAsString("Freight"), myContext.getResources().getColor(R.color.redColor));
            colorString.append(" 元/桶");
            ((TextView)cellView.findViewById(R.id.CellFreight)).setText(colorString.getString());

            colorString = new MyColorString();
            colorString.append(rowValues.getAsString("ArrivalPrice"), myContext.getResources().getColor(R.color.redColor));
            colorString.append(" 元/桶");
            ((TextView)cellView.findViewById(R.id.CellArrivalPrice)).setText(colorString.getString());

            colorString = new MyColorString();
            colorString.append(rowValues.getAsString("ThisTransQuantity"), myContext.getResources().getColor(R.color.redColor));
            colorString.append(" 桶");
            ((TextView)cellView.findViewById(R.id.CellThisTransQuantity)).setText(colorString.getString());

            colorString = new MyColorString();
            colorString.append(rowValues.getAsString("ThisNeedPay"), myContext.getResources().getColor(R.color.redColor));
            colorString.append(" 元");
            ((TextView)cellView.findViewById(R.id.CellThisNeedPay)).setText(colorString.getString());

            colorString = new MyColorString();
            colorString.append(rowValues.getAsString("ThisFreight"), myContext.getResources().getColor(R.color.redColor));
            colorString.append(" 元");
            ((TextView)cellView.findViewById(R.id.CellThisFreight)).setText(colorString.getString());

            Button button = (Button)cellView.findViewById(R.id.CellButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is attached to the button when it is tapped. buttonClick is then
                    // invoked on callObject by name with the button, and it reads both the
                    // button's label and this tag.
                    v.setTag(rowValues);
                    myFunc.callMethod(callObject, "buttonClick", v);
                }
            });
        } catch (Exception e) {
            System.out.println("TruckUserOrderDetailAdapter Exception:" + e);
        }
        // After an exception, the returned cell may be partly filled, or it is the passed-in view
        // if inflation itself failed.
        return cellView;
    }
}
