package android.fly.com.flytruckuser.myui;

import android.content.Context;
import android.widget.Button;

/** A choice button of a SelectView; shown selected or not. */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The colors are set in code on each change and replace any background given in a layout.
        setBackgroundColor(selected ? 0xFF1E88E5 : 0xFFE0E0E0);
        setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
    }
}
