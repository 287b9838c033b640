/*
 * Builds text into a SpannableStringBuilder, colouring only the pieces appended with a colour.
 */
package android.fly.com.flytruckuser.myview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Text built from pieces, each in its own colour. */
public class MyColorString {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public void append(String text) {
        // String.valueOf turns a null piece into the text "null" instead of throwing.
        builder.append(String.valueOf(text));
    }

    public void append(String text, int color) {
        int start = builder.length();
        builder.append(String.valueOf(text));
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text appended later.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public CharSequence getString() {
        // Returns the live builder, so later appends also change text already handed out.
        return builder;
    }
}
