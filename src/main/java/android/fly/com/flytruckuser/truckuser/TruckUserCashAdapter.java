/*
 * Builds the rows of the withdrawal history list from ContentValues records; each row shows the
 * order number, the amount in red followed by a currency unit, the status name, and the mark text
 * passed through myFunc.getMarkText.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.fly.com.flytruckuser.myview.MyColorString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

//定义类
public class TruckUserCashAdapter extends MyAdapter {

    //构造函数
    public TruckUserCashAdapter(Context context,List<ContentValues> recordList){
        super(context,recordList);
        hasBlankCell = true;
    }

    //返回信元是否可用
    @Override
    public boolean isEnabled(int position){
        // Every row is disabled, so rows cannot be selected or tapped.
        return false;
    }

    //返回非空信元
    @Override
    public View getContentCellView(int position,View convertView,ViewGroup parent){
        try{
            // A new cell is inflated on every call; convertView is not reused.
            convertView = mInflater.inflate(R.layout.truckuser_cash_list_cell,parent,false);
            ContentValues rowContentValues = this.getItem(position);
            //订单号
            ((TextView) convertView.findViewById(R.id.CellOrderNum)).setText(rowContentValues.getAsString("OrderNum"));
            //金额
            MyColorString amountColorString = new MyColorString();
            // Uses Double's string form, so an Amount of 100 shows as "100.0".
            amountColorString.append(""+rowContentValues.getAsDouble("Amount"),myContext.getResources().getColor(R.color.redColor));
            amountColorString.append(" 元");
            ((TextView) convertView.findViewById(R.id.CellAmount)).setText(amountColorString.getString());
            //状态
            ((TextView) convertView.findViewById(R.id.CellStatusName)).setText(rowContentValues.getAsString("StatusName"));
            //备注
            ((TextView) convertView.findViewById(R.id.CellMark)).setText(myFunc.getMarkText(rowContentValues.getAsString("Mark")));
        }catch (Exception e){
            // On an error, the cell is returned with whatever fields were already filled.
            System.out.println("TruckUserCashAdapter Exception:"+e);
        }
        return convertView;
    }
}
