/*
 * Builds dialogs from code. The Builder stores the parts set on it, and create lays them out top
 * to bottom in a fixed order: title, message, one button per list item, the custom view, then a
 * row with the negative and positive buttons. Each part is optional and is left out when its
 * setter was never called. Buttons do not close the dialog themselves; each listener must call
 * dismiss, as UpdateApp's listeners do.
 */
package android.fly.com.flytruckuser.myui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The app's dialog: a title, a message, a list of choices or a view of its own, and up to two buttons. */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
        // The platform title bar is removed, so the only title is the TextView that create adds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Each setter returns the builder so calls can be chained; calling the same setter again
     * replaces the earlier value.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String[] items;
        private DialogInterface.OnClickListener itemsListener;
        private View contentView;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MyDialog create() {
            final MyDialog dialog = new MyDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0xFFFFFFFF);
            // Padding and spacing values are raw pixels, not scaled by density.
            layout.setPadding(30, 30, 30, 20);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                // 18 is read as sp, the default unit of setTextSize.
                titleView.setTextSize(18);
                titleView.setTextColor(0xFF333333);
                layout.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(0xFF666666);
                messageView.setPadding(0, 20, 0, 20);
                layout.addView(messageView);
            }
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    // List buttons report their index as which, so the listener can tell item 0
                    // from item 2.
                    addButton(layout, items[i], dialog, itemsListener, i);
                }
            }
            // A view can have only one parent, so calling create twice on a builder holding a
            // content view throws IllegalStateException.
            if (contentView != null) layout.addView(contentView);
            // A new LinearLayout is horizontal by default, which addButton relies on to split the
            // row evenly; the row is added even when both buttons are absent.
            LinearLayout buttonRow = new LinearLayout(context);
            // Negative is added first, so it sits to the left of positive; the two report
            // BUTTON_NEGATIVE and BUTTON_POSITIVE as which.
            addButton(buttonRow, negativeText, dialog, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttonRow, positiveText, dialog, positiveListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttonRow);
            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(LinearLayout parent, String text, final MyDialog dialog,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button whose text was never set is not added.
            if (text == null) return;
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A button without a listener does nothing when clicked, and the dialog stays
                    // open.
                    if (listener != null) listener.onClick(dialog, which);
                }
            });
            boolean row = parent.getOrientation() == LinearLayout.HORIZONTAL;
            // In the row each button gets width 0 and weight 1, so they share the width equally;
            // in the vertical layout a button fills the width.
            parent.addView(button, new LinearLayout.LayoutParams(row ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, row ? 1 : 0));
        }
    }
}
