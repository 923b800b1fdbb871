// Plain stand-in for com.addisonelliott.segmentedbutton.SegmentedButtonGroup (the SegmentedButton
// library, which is not served). A horizontal LinearLayout of SegmentedButton children with one
// selected at a time (the first at start); clicking a child selects it. Only the called members.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private final List<SegmentedButton> buttons = new ArrayList<>();
    private int position = 0;
    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SegmentedButton) {
            final SegmentedButton button = (SegmentedButton) child;
            buttons.add(button);
            button.showSelected(buttons.size() - 1 == position);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled()) {
                        setPosition(buttons.indexOf(button), true);
                    }
                }
            });
        }
    }

    /**
     * Selects the button at the given position; the listener hears of it when the position
     * changes. animate is accepted and ignored.
     */
    public void setPosition(int position, boolean animate) {
        if (position == this.position) {
            return;
        }
        this.position = position;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).showSelected(i == position);
        }
        if (onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(position);
        }
    }

    public int getPosition() {
        return position;
    }

    public SegmentedButton getButton(int index) {
        return buttons.get(index);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (SegmentedButton button : buttons) {
            button.setEnabled(enabled);
        }
    }
}
