// Plain stand-in for com.addisonelliott.segmentedbutton.SegmentedButton (the SegmentedButton
// library, which is not served). A TextView child of SegmentedButtonGroup; the selected one is
// drawn filled.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegmentedButton extends TextView {

    private static final int COLOR_ACCENT = Color.parseColor("#1C3F8C");

    public SegmentedButton(Context context) {
        super(context);
        showSelected(false);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelected(false);
    }

    void showSelected(boolean selected) {
        setSelected(selected);
        setBackgroundColor(selected ? COLOR_ACCENT : Color.WHITE);
        setTextColor(selected ? Color.WHITE : COLOR_ACCENT);
    }
}
