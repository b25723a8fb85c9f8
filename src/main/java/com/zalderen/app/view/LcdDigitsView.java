package com.zalderen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a level, a level in hours ("5H") or a run time ("1:05:09") as plain text.
 */
public class LcdDigitsView extends TextView {

    private boolean onlyShowNumber = true;

    public LcdDigitsView(Context context) {
        super(context);
    }

    public LcdDigitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next setNumber; false appends "H" to the number.
     */
    public void setOnlyShowNumber(boolean onlyShowNumber) {
        this.onlyShowNumber = onlyShowNumber;
    }

    public void setNumber(int number) {
        // For example, 5 gives "5", or "5H" when onlyShowNumber is false.
        setText(onlyShowNumber ? String.valueOf(number) : number + "H");
    }

    public void setTime(int h, int m, int s) {
        // Minutes and seconds are padded to two digits, hours are not: (1, 5, 9) gives "1:05:09".
        // Locale.US keeps the digits ASCII.
        setText(String.format(Locale.US, "%d:%02d:%02d", h, m, s));
    }
}
