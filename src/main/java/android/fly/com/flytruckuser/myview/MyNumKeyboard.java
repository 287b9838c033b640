/*
 * Builds a keypad from KEYS, one row per inner array, and sends each key press to keyClick.
 * keyClick edits the field passed to the latest showKeyboard, so only one field is served at a
 * time. showKeyboard also sets the FH key from that field's type, and key presses before any
 * showKeyboard are ignored.
 */
package android.fly.com.flytruckuser.myview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** The app's number keypad: digits, a symbol key, delete and OK, typing into the MyNumEditText it was shown for. */
public class MyNumKeyboard extends LinearLayout {

    /**
     * The one-key first row keeps 完成 at its natural width with side padding, pushed right; the
     * keys of the four-key rows share the width equally.
     */
    private static final String[][] KEYS = {{"完成"}, {"1", "2", "3", "删除"}, {"4", "5", "6", "FH"}, {"7", "8", "9", "0"}};

    private MyNumEditText editText = null;
    private Button fhButton;

    public MyNumKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFD0D4D9);
        // Clickable, so taps between the keys are used up here rather than reaching views under
        // the keypad.
        setClickable(true);
        // Row heights are 38 dp and 42 dp, e.g. 76 px and 84 px at density 2.0; the int cast drops
        // any fraction.
        float density = getResources().getDisplayMetrics().density;
        for (String[] keyRow : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.RIGHT);
            for (final String key : keyRow) {
                Button button = new Button(context);
                button.setText(key);
                // TextView's setMinHeight and View's setMinimumHeight are separate limits, and
                // both are cleared so the row height set below decides.
                button.setMinHeight(0);
                button.setMinimumHeight(0);
                button.setPadding(keyRow.length == 1 ? 30 : 0, 0, keyRow.length == 1 ? 30 : 0, 0);
                button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        keyClick(key);
                    }
                });
                if (key.equals("FH")) fhButton = button;
                row.addView(button, keyRow.length == 1 ? new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (38 * density))
                        : new LayoutParams(0, (int) (42 * density), 1));
            }
            addView(row);
        }
    }

    public void showKeyboard(MyNumEditText editText) {
        this.editText = editText;
        fhButton.setText(editText.myNumKeyboardFHType == 2 ? "." : "");
        fhButton.setEnabled(editText.myNumKeyboardFHType == 2);
        setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        setVisibility(View.GONE);
    }

    private void keyClick(String key) {
        if (editText == null) return;
        Editable text = editText.getText();
        // A selection end is -1 when the field has no selection, so it is clamped and input then
        // goes to the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (key.equals("完成")) {
            editText.okButtonClick();
        } else if (key.equals("删除")) {
            // A selection is removed as a whole; with just a cursor the character before it goes,
            // and at position 0 nothing changes.
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            // min and max handle a selection made backwards: with "123456" selected from 5 back to
            // 2, typing 9 gives "1296".
            text.replace(Math.min(start, end), Math.max(start, end), key.equals("FH") ? "." : key);
        }
    }
}
