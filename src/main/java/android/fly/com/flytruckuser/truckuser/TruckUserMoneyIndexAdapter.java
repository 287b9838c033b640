/*
 * Draws the account rows built by TruckUserMoneyIndex. Each row's layout is chosen from its keys
 * and position, and every cell is newly inflated rather than recycled. The balance comes from
 * user.truckuserMoneyArrDetail(), and the bank name, holder name and card number from
 * user.detail(). Each redraw therefore shows whatever the user record holds at that moment. The
 * recharge and cash buttons pass their clicks to callObject by method name.
 */
package android.fly.com.flytruckuser.truckuser;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class TruckUserMoneyIndexAdapter extends MyAdapter {

    public TruckUserMoneyIndexAdapter(Context context, List<ContentValues> recordList)
    {
        super(context, recordList);
    }

    @Override
    public boolean isEnabled(int position)
    {
        //only these rows are clickable
        if(position == 1 || position == 4 || position == 6) return true;
        else return false;
    }
    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent)
    {
        try {
            final ContentValues rowValue = this.getItem(position);
            final ContentValues rowUser = user.detail();
            // Height, Transfer and Bank keys are checked first. The remaining rows are the two
            // Name rows and are told apart by getTruePosition: 1 for balance, 2 for the buttons,
            // and anything else for bank details.
            if(rowValue.containsKey("Height") == true) {
                convertView = mInflater.inflate(R.layout.public_cell_blank, parent, false);
                // Height holds dp and becomes top padding in pixels via myFunc.dip2px. For
                // example, "15" gives a 15 dp gap.
                convertView.setPadding(0, myFunc.dip2px(myContext, rowValue.getAsInteger("Height")), 0, 0);
            }
            else if(rowValue.containsKey("Transfer") == true) {
                convertView = mInflater.inflate(R.layout.truckuser_money_index_transfer_cell, parent, false);
            }
            else if(rowValue.containsKey("Bank") == true) {
                convertView = mInflater.inflate(R.layout.truckuser_money_index_bank_cell, parent, false);
            }
            else if(getTruePosition(position) == 1) {
                convertView = mInflater.inflate(R.layout.truckuser_money_index_cell_top, parent, false);
                //load some details
                final ContentValues rowTruckUserMoneyArr = user.truckuserMoneyArrDetail();

                TextView cellTotalLeft = (TextView)convertView.findViewById(R.id.CellTotalLeft);
                // A missing TotalLeft gives a null string here rather than an exception.
                cellTotalLeft.setText("¥ " + rowTruckUserMoneyArr.getAsString("TotalLeft"));
            }
            else if(getTruePosition(position) == 2) {
                convertView = mInflater.inflate(R.layout.truckuser_money_index_cell_button, parent, false);

                Button rechargeButton = (Button) convertView.findViewById(R.id.CellReChargeButton);
                rechargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view is passed on, matching the View parameter of
                        // rechargeButtonClick and cashButtonClick.
                        myFunc.callMethod(callObject, "rechargeButtonClick", v);
                    }
                });
                Button cashButton = (Button) convertView.findViewById(R.id.CellCashButton);
                cashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myFunc.callMethod(callObject, "cashButtonClick", v);
                    }
                });
            }
            else {
                convertView = mInflater.inflate(R.layout.truckuser_money_index_cell_bottom, parent, false);

                TextView cellBankName = (TextView)convertView.findViewById(R.id.CellBankName);
                cellBankName.setText(rowUser.getAsString("BankName"));

                TextView cellUserName = (TextView)convertView.findViewById(R.id.CellUserName);
                cellUserName.setText(rowUser.getAsString("Name"));

                TextView cellBankNum = (TextView)convertView.findViewById(R.id.CellBankNum);
                cellBankNum.setText(rowUser.getAsString("BankNum"));
            }
        }
        catch(Exception e){
            // On an exception, such as getItem returning null, the message is printed. The view
            // returned is then whatever convertView held at that point.
            System.out.println("TruckUserMoneyIndexAdapter Exception:"+e);
        }
        return convertView;
    }
}
