/*
 * A TextView that shows an int followed by a degree sign; both constructors only forward to
 * TextView.
 */
package com.zalderen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a temperature as plain text, e.g. "38°".
 */
public class LcdTemperatureView extends TextView {

    public LcdTemperatureView(Context context) {
        super(context);
    }

    public LcdTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        // No unit letter is added, and a negative value keeps its minus sign, as in "-5°".
        setText(number + "\u00B0");
    }
}
