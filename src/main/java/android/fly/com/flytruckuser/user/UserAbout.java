/*
 * Shows a static about screen: it inflates a fixed layout and, once the activity exists, sets the
 * navigation title and the default back button.
 */
package android.fly.com.flytruckuser.user;

import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UserAbout extends MyFragment {
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.user_about, container, false);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setNavigationTitle("关于我们");
        setBackButtonDefault();
    }
    
}
