/*
 * Draws the rows of the user menu from a list of ContentValues. Position 0 is a profile header,
 * rows holding Height are blank spacers, and the rest are icon-and-title rows. Header, ID card and
 * message badge content is read from the stored user through User.detail() on each getView, not
 * from the list, so notifyDataSetChanged picks up user changes. Fixed positions must stay in step
 * with UserIndex.initDataList: 2 is the ID card row, 3 the messages row and 8 the update row.
 */
package android.fly.com.flytruckuser.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.imageloader.ImageLoader;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.mode.User;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myui.RoundImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class UserIndexAdapter extends BaseAdapter {
    
    private Context context;
    private List<ContentValues> recordList;
    private LayoutInflater mInflater;
    private MyFunction myFunc;
    private User user;
    private ImageLoader imageLoader;
    /**
     * UserIndex sets this target to itself, so the header photo button reaches its userPhotoClick.
     */
    public MyFragment callObject;
    
    public UserIndexAdapter(Context context, List<ContentValues> recordList) {
        this.context = context;
        this.recordList = recordList;
        this.myFunc = new MyFunction();
        this.user = new User(context);
        this.imageLoader = myFunc.getImageLoader(context);
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Replaces the list reference without redrawing, so callers follow it with
     * notifyDataSetChanged.
     */
    public void setList(List<ContentValues> recordList) {
        this.recordList = recordList;
    }

    public int getCount() {
        return recordList.size();
    }

    public Object getItem(int position) {
        return recordList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Spacer rows and row 2, the ID card row, cannot be clicked. An out-of-range position throws
     * inside the try and falls through to true.
     */
    public boolean isEnabled(int position) {
        try{
            ContentValues rowValue = recordList.get(position);
            
            if(rowValue.containsKey("Height"))
            {
                return false;
            }
            
            if(position == 2)
            {
                return false;                
            }
            
        } catch (Exception e) { }  
        
        return true;
    }
    
    /**
     * Inflates a fresh view on every call, whatever convertView holds, and picks the layout by
     * position 0, spacer or ordinary row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ContentValues rowValue = recordList.get(position);
        
        if (position == 0) {
            
            view = mInflater.inflate(R.layout.user_index_cell_top,parent,false);
        
        }else if(rowValue.containsKey("Height")){
            
            view = mInflater.inflate(R.layout.public_cell_blank,parent,false);
            
        }else{
            
            view = mInflater.inflate(R.layout.user_index_cell,parent,false);
            
        }
        
        // Any exception while binding is printed, and the partly bound view is still returned.
        try {
            
            ContentValues rowUser = user.detail();
            
            if (position == 0) {
                
                // While signed out the header keeps its layout defaults, and only the photo button
                // listener is attached.
                if(user.isLogin())
                {
                    
                    RoundImageView userPhoto = (RoundImageView)view.findViewById(R.id.CellUserPhotoImage);
                    if( userPhoto != null ) { 
                        // A stored photo path longer than 10 characters is loaded from the main
                        // host, with a default image shown meanwhile.
                        if( rowUser.getAsString("Photo").length() > 10 )
                        {
                            imageLoader.displayImage(userPhoto, "https://api.main-host.example/" + rowUser.getAsString("Photo"), R.drawable.image_default);
                        }
                        
                        TextView nickName = (TextView)view.findViewById(R.id.CellName);
                        nickName.setText(rowUser.getAsString("Name"));
                        
                        TextView userTell = (TextView)view.findViewById(R.id.CellMobile);
                        // Masks the middle of UserName by keeping the first 3 characters, adding
                        // four stars and keeping everything from index 7 on: 12345678901 becomes
                        // 123****8901.
                        userTell.setText(rowUser.getAsString("UserName").substring(0, 3) + "****" + rowUser.getAsString("UserName").substring(7));
                        
                        TextView companyName = (TextView)view.findViewById(R.id.CellCompanyName);
                        companyName.setText(rowUser.getAsString("CompanyName") + " - " + rowUser.getAsString("TransLineName"));
                    }
                    
                }
                
                Button userPhotoButton = (Button)view.findViewById(R.id.CellUserPhotoButton);
                userPhotoButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Passes the method name and the clicked view to myFunc.callMethod, with
                        // callObject as the target.
                        myFunc.callMethod(callObject, "userPhotoClick", v);
                    }
                });
                
            }else if(rowValue.containsKey("Height")){
                // The spacer's top padding is the row's Height in dp converted to pixels, which is
                // 15 dp for the rows UserIndex builds.
                view.setPadding(0, myFunc.dip2px(context, rowValue.getAsInteger("Height")), 0, 0);
            }else{

                ImageView cellImage = (ImageView)view.findViewById(R.id.CellImage);
                if( cellImage != null ) { 
                    // The icon and title are set only when the row carries an Icon resource id.
                    if( rowValue.getAsInteger("Icon") != null ){
                        cellImage.setImageResource(rowValue.getAsInteger("Icon"));
                        TextView cellTitle = (TextView)view.findViewById(R.id.CellTitle);
                        cellTitle.setText(rowValue.getAsString("Name"));
                    }
                }
                
                
                //身份证号、版本号
                if(position == 2 || position == 8)
                {
                    TextView cellRightText = (TextView)view.findViewById(R.id.CellRightText);
                    ImageView cellAccessory = (ImageView)view.findViewById(R.id.CellAccessory);
                    
                    // The arrow is hidden on row 2 and kept on row 8.
                    if(position != 8)cellAccessory.setVisibility(View.INVISIBLE);
                    
                    if(position == 2)
                    {
                        // IDs longer than 10 characters keep all but the last 8, then six stars,
                        // then the last 2: an 18-character ID shows its first 10 characters, six
                        // stars and its final 2. Shorter IDs show as stored.
                        if( rowUser.getAsString("CardID").length() > 10 )
                        {
                            cellRightText.setText(rowUser.getAsString("CardID").substring(0, rowUser.getAsString("CardID").length() - 8) + "******" + rowUser.getAsString("CardID").substring(rowUser.getAsString("CardID").length() - 2));
                        }else{
                            cellRightText.setText(rowUser.getAsString("CardID"));                            
                        }
                    }
                    
                    //版本号
                    if(position == 8)
                    {
                        // Row 8 shows a fixed version label, padded 18 dp on the right.
                        cellRightText.setText("1.1");
                        cellRightText.setPadding(0, 0, myFunc.dip2px(context, 18.0F), 0);
                    }
                    
                }
                
                //消息
                if(position == 3)
                {
                    // The badge appears only for a positive unreplied count; otherwise it keeps
                    // its layout visibility.
                    if(rowUser.getAsInteger("TruckUserMessageNoReplyCount") > 0)
                    {
                        TextView cellRightMessage = (TextView)view.findViewById(R.id.CellRightMessage);
                        cellRightMessage.setText(rowUser.getAsInteger("TruckUserMessageNoReplyCount")+"");
                        cellRightMessage.setVisibility(View.VISIBLE);
                    }                    
                }
            }
        }catch(Exception e){ 
            System.out.println(e);
        }
        
        return view;
    }
    
}
