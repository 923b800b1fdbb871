/*
 * Builds its whole view tree in code once: a header row, a weekday-name row and a fixed 6×7 grid
 * of DayView cells that is never rebuilt. refreshCalendar rebinds every cell to a month, and
 * changeMonth, driven by the arrows, steps the month and calls it. firstDayOfWeek and
 * showOverflowDate are read only inside refreshCalendar, so their setters take effect on the next
 * refresh. Each day cell carries its Date as a tag, which dayClickListener passes on to the
 * listener.
 */
package tr.gov.sylevo.tasimacilik.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A one-month calendar: a header with the month name and previous/next arrows, the weekday names
 * and six week rows of DayView. Tapping a day of the shown month calls
 * CalendarListener.onDateSelected; the arrows change the month and call onMonthChanged with the
 * month's first day.
 */
public class CustomCalendarView extends LinearLayout {

    private static final int COLOR_HEADER = Color.parseColor("#1C3F8C");

    private final TextView monthTitle;
    private final LinearLayout weekdayRow;
    /**
     * Six rows of seven always suffice: at most six leading overflow days plus 31 days makes 37
     * cells.
     */
    private final LinearLayout[] weeks = new LinearLayout[6];
    /**
     * Row-major: cell w*7+d is row w, column d, the same order in which refreshCalendar walks the
     * days.
     */
    private final DayView[] dayViews = new DayView[42];

    /**
     * Kept by refreshCalendar at the first day of the shown month, at midnight.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * A Calendar constant from SUNDAY (1) to SATURDAY (7); the default comes from the device
     * locale.
     */
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private boolean showOverflowDate = true;
    private CalendarListener calendarListener;

    /**
     * Shared by all in-month cells; the tag set by DayView.bind tells which day was tapped.
     */
    private final OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (calendarListener != null) {
                calendarListener.onDateSelected((Date) v.getTag());
            }
        }
    };

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(dp(8), dp(8), dp(8), dp(8));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow(context, "\u2039");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextColor(COLOR_HEADER);
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TextView next = arrow(context, "\u203A");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        header.addView(previous, new LayoutParams(dp(48), dp(40)));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(dp(48), dp(40)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekdayRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.parseColor("#BBBBBB"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            weekdayRow.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int w = 0; w < 6; w++) {
            weeks[w] = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                DayView dayView = new DayView(context);
                dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                dayViews[w * 7 + d] = dayView;
                weeks[w].addView(dayView, new LayoutParams(0, dp(40), 1));
            }
            addView(weeks[w], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Runs last because it writes to monthTitle, weekdayRow and the day cells created above;
        // the field initialisers have already run by then, so the current month is shown.
        refreshCalendar(currentCalendar);
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    /**
     * Shows the month of the given calendar.
     */
    public void refreshCalendar(Calendar calendar) {
        // Cloned so the normalisation below does not modify the caller's Calendar.
        currentCalendar = (Calendar) calendar.clone();
        // Day 1 at midnight: the offset is taken from the first day's weekday, cell dates fall on
        // midnight, and changeMonth can add whole months without a 31st being clamped into a
        // shorter month.
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);

        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentCalendar.getTime()));

        String[] weekdayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            ((TextView) weekdayRow.getChildAt(i)).setText(weekdayNames[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }

        // Number of leading cells taken by the previous month. Example: a month starting on
        // Wednesday (4) with Monday (2) first gives (4-2+7)%7 = 2, so the 1st lands in cell 2.
        int offset = (currentCalendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int daysInMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) currentCalendar.clone();
        // Steps back to the date shown in cell 0, so adding one day per cell gives each cell its
        // date.
        day.add(Calendar.DAY_OF_MONTH, -offset);

        for (int i = 0; i < dayViews.length; i++) {
            DayView dayView = dayViews[i];
            boolean inMonth = i >= offset && i < offset + daysInMonth;
            dayView.bind(day.getTime(), inMonth);
            if (inMonth) {
                dayView.setVisibility(View.VISIBLE);
                dayView.setOnClickListener(dayClickListener);
            } else {
                // INVISIBLE rather than GONE keeps the cell's width, so the remaining cells stay
                // in their weekday columns.
                dayView.setVisibility(showOverflowDate ? View.VISIBLE : View.INVISIBLE);
                dayView.setOnClickListener(null);
                // Needed after setOnClickListener(null), because setting a click listener, even a
                // null one, makes a view clickable.
                dayView.setClickable(false);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The sixth week row is dropped when the month ends before it.
        for (int w = 0; w < weeks.length; w++) {
            // Row w is kept while its first cell comes before the month's end. Continuing the
            // example, 31 days from offset 2 fill cells 2 to 32: rows 0 to 4 start at cells 0 to
            // 28 and stay, while row 5 starts at 35 and is hidden.
            weeks[w].setVisibility(w * 7 < offset + daysInMonth ? View.VISIBLE : View.GONE);
        }
    }

    private void changeMonth(int amount) {
        // Adding to a copy whose day is 1 always lands on the first of the target month;
        // refreshCalendar then replaces currentCalendar with it.
        Calendar month = (Calendar) currentCalendar.clone();
        month.add(Calendar.MONTH, amount);
        refreshCalendar(month);
        if (calendarListener != null) {
            // Reports the already normalised month, so the listener receives its first day at
            // midnight.
            calendarListener.onMonthChanged(currentCalendar.getTime());
        }
    }

    private TextView arrow(Context context, String text) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextColor(COLOR_HEADER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return arrow;
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and truncates the result; at density 1.5,
        // dp(8) gives 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
