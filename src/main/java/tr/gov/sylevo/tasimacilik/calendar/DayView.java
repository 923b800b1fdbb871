package tr.gov.sylevo.tasimacilik.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * One day cell of CustomCalendarView. Its text is the day number and its tag is the day's Date
 * (midnight), so a DayDecorator can tell which day it decorates.
 */
public class DayView extends TextView {

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the given day; days of the shown month are dark, overflow days of the months around
     * it are grey.
     */
    void bind(Date date, boolean inMonth) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        setTag(date);
        setTextColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
    }
}
