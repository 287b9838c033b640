/*
 * Renders each transfer record as a row that cannot be clicked, showing the order number, status,
 * counterpart and amount. It decides the direction of the transfer by comparing the signed-in
 * user's name with the record's sender and receiver names.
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

public class TruckUserTransferAdapter extends MyAdapter {

	public TruckUserTransferAdapter(Context context, List<ContentValues> recordList) {
		super(context, recordList);
		hasBlankCell = false;
	}
	
    /**
     * Rows are display only, so every position reports disabled and taps do nothing.
     */
    public boolean isEnabled(int position) {
    	return false;
	}
	
	public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try { 
        	
        	// A fresh cell is inflated on each call, whatever convertView holds.
        	convertView = mInflater.inflate(R.layout.truckuser_transfer_list_cell,parent,false);
        	
        	// The signed-in user's details are read again for every row, and only the stored Name
        	// is used here.
        	ContentValues rowUser = user.detail();
        	ContentValues rowContentValues = getItem(position);
        	
        	((TextView)convertView.findViewById(R.id.CellTransferOrderNum)).setText("交易号："+rowContentValues.getAsString("OrderNum"));
            ((TextView)convertView.findViewById(R.id.CellTransferStatus)).setText(rowContentValues.getAsString("StatusName"));
            
        	// When the user is the sender, the row shows the outgoing label with the receiver. If
        	// the user matches neither name, the name view keeps its layout default.
        	if(rowUser.getAsString("Name").equals(rowContentValues.getAsString("FromUserName").toString()))
            {
        		((TextView)convertView.findViewById(R.id.CellTransferName)).setText("转账："+rowContentValues.getAsString("ToUserName"));
            }
        	
        	// When the user is the receiver, the row shows the incoming label with the sender. If
        	// both names match, this branch runs last and wins.
        	if(rowUser.getAsString("Name").equals(rowContentValues.getAsString("ToUserName").toString()))
            {
        		((TextView)convertView.findViewById(R.id.CellTransferName)).setText("收款："+rowContentValues.getAsString("FromUserName"));
            }
        	
        	((TextView)convertView.findViewById(R.id.CellTransferAmount)).setText(rowContentValues.getAsString("Amount")+" 元");
        } catch (Exception e) {
            // Any exception, such as a missing field, is printed, and the partly filled cell is
            // still returned.
            System.out.println("TruckUserTransferAdapter Exception:" + e);
        }   	
		
		return convertView;
	}
	
}
