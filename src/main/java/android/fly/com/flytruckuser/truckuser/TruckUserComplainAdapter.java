/*
 * Turns each complaint row into a list cell showing its kind, respondent, content, inputer and add
 * time, then shows either the reply block, filled from the reply fields, or the no-reply block.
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

public class TruckUserComplainAdapter extends MyAdapter {

    public TruckUserComplainAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        // Set on the base adapter right after it receives the shared record list.
        this.hasBlankCell = true;
    }

    // 所有项是否可用
    @Override
    public boolean isEnabled(int position){
        // Every row reports disabled, so no complaint row can be clicked or selected.
        return false;
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try{
            // A new cell is inflated on every call and convertView is ignored, so each cell starts
            // from the layout's default visibility. That is why only one block is ever switched to
            // VISIBLE.
            convertView = mInflater.inflate(R.layout.truckuser_complain_list_cell,parent, false);
            // A reply counts as present only when ReplyTime is longer than 5 characters; an empty
            // value shows the no-reply block. A null ReplyTime throws and drops into the catch.
            ContentValues rowContentValues = getItem(position);
            ((TextView)convertView.findViewById(R.id.CellKind)).setText(rowContentValues.getAsString("Kind"));
            ((TextView)convertView.findViewById(R.id.CellRespondent)).setText(rowContentValues.getAsString("Respondent"));
            ((TextView)convertView.findViewById(R.id.CellContent)).setText(rowContentValues.getAsString("Content"));
            ((TextView)convertView.findViewById(R.id.CellInputer)).setText(rowContentValues.getAsString("Inputer"));
            ((TextView)convertView.findViewById(R.id.CellAddTime)).setText(rowContentValues.getAsString("AddTime"));
            //判断是否已经回复
            if(rowContentValues.getAsString("ReplyTime").length() > 5){
                //有回复内容
                convertView.findViewById(R.id.CellHasReplyLinearLayout).setVisibility(View.VISIBLE);
                ((TextView)convertView.findViewById(R.id.CellReplyPeople)).setText(rowContentValues.getAsString("ReplyPeople"));
                ((TextView)convertView.findViewById(R.id.CellReplyTime)).setText(rowContentValues.getAsString("ReplyTime"));
                ((TextView)convertView.findViewById(R.id.CellReply)).setText(rowContentValues.getAsString("Reply"));
                ((TextView)convertView.findViewById(R.id.CellCSName)).setText(rowContentValues.getAsString("CSName"));
            }else{
                //未回复
                convertView.findViewById(R.id.CellNoReplyLinearLayout).setVisibility(View.VISIBLE);
            }
        }catch (Exception es){
            // Errors are only printed, and the partly filled cell is still returned.
            System.out.println("TruckUserComplainAdapter Exception:"+es);
        }

        return convertView;
    }

}
