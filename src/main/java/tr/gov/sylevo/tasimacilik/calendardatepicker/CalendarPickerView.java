/*
 * Shows one list row per month of init's range, each row a MonthView that MonthAdapter reuses and
 * rebinds on every getView. The selection lives only in rangeStart and rangeEnd: selectDay changes
 * them and calls notifyDataSetChanged, so the visible months are rebound and recoloured from
 * isDaySelected and isRangeEnd. Until init runs the month list is empty, so no row is bound before
 * minDay, maxDay and monthFormat are set. Day comparisons rely on every stored and cell Date being
 * at midnight.
 */
package tr.gov.sylevo.tasimacilik.calendardatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A scrolling calendar between two dates: one list row per month, each month a grid of day
 * cells. Every day cell is a TextView whose text is the day number and whose tag is its Date
 * (midnight); clicking a cell inside the allowed range selects that day.
 * SINGLE mode keeps one day. RANGE mode: the first tap sets the start, a tap on the same or a
 * later day sets the end (the days between are selected too), and the next tap starts again.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode { SINGLE, RANGE }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    /**
     * Returned by init, so the selection mode can be chained after it.
     */
    public class FluentInitializer {
        /**
         * Only stores the mode; the current selection and the drawn months are left as they are.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }
    }

    private static final int COLOR_SELECTED = Color.parseColor("#1C3F8C");
    private static final int COLOR_IN_RANGE = Color.parseColor("#C5D3EE");
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#BBBBBB");

    /**
     * The first day of each shown month at midnight, oldest first; one adapter row each.
     */
    private final List<Calendar> months = new ArrayList<>();
    private final MonthAdapter adapter = new MonthAdapter();
    /**
     * Midnight bounds of the selectable days, set by init and compared with cell dates in
     * MonthView.bind.
     */
    private Date minDay;
    private Date maxDay;
    private SimpleDateFormat monthFormat;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    /**
     * Nothing is selected when rangeStart is null; one day, or a range still waiting for its end,
     * when only rangeEnd is null; otherwise the days from rangeStart to rangeEnd inclusive.
     */
    private Date rangeStart;
    private Date rangeEnd;
    private OnDateSelectedListener onDateSelectedListener;

    private final OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectDay((Date) v.getTag());
        }
    };

    public CalendarPickerView(Context context) {
        super(context);
        setup();
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setDivider(null);
        setDividerHeight(0);
        // A month row is no list choice: only its day cells react, so the row shows no highlight.
        setSelector(android.R.color.transparent);
        setAdapter(adapter);
    }

    /**
     * Shows the months from the one holding min to the one holding max; the days from min's day to
     * max's day (both included) can be picked. Clears the selection.
     */
    public FluentInitializer init(Date min, Date max, SimpleDateFormat monthFormat) {
        // Normalised so that equals, before and after work against midnight cell dates. Example: a
        // min of 15 March 14:30 becomes 15 March 00:00, so the 15th stays selectable; otherwise
        // its cell would fall before min and be disabled.
        this.minDay = startOfDay(min);
        this.maxDay = startOfDay(max);
        this.monthFormat = monthFormat;
        rangeStart = null;
        rangeEnd = null;

        months.clear();
        Calendar month = Calendar.getInstance();
        month.setTime(minDay);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTime(maxDay);
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        // One entry per month, with both ends included: a min of 20 November and a max of 5
        // February give November to February, four rows. When max's month is earlier than min's,
        // the list stays empty.
        while (!month.after(lastMonth)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        // Rebinds the rows so that reused month views drop the cleared selection.
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void scrollToDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        for (int i = 0; i < months.size(); i++) {
            Calendar month = months.get(i);
            if (month.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                // Scrolls so that month's row comes first; a date outside the shown months leaves
                // the list where it is.
                setSelection(i);
                return;
            }
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    /**
     * The selected days in order. A finished one-day range gives that day twice (start and end),
     * so a finished range always has more than one entry.
     */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (rangeStart == null) {
            return dates;
        }
        // A start without an end yields just that day.
        if (rangeEnd == null) {
            dates.add(new Date(rangeStart.getTime()));
            return dates;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(rangeStart);
        // Walks one calendar day at a time from start to end, both included: 3 to 5 June gives the
        // 3rd, 4th and 5th.
        while (!day.getTime().after(rangeEnd)) {
            dates.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (rangeEnd.equals(rangeStart)) {
            dates.add(new Date(rangeEnd.getTime()));
        }
        return dates;
    }

    public Date getSelectedFirstDate() {
        // Returns a copy, so callers cannot change the stored selection through it.
        return rangeStart == null ? null : new Date(rangeStart.getTime());
    }

    public Date getSelectedLastDate() {
        // Without an end, the start is also the last day, so a single selection gives the same day
        // from both getters.
        Date last = rangeEnd != null ? rangeEnd : rangeStart;
        return last == null ? null : new Date(last.getTime());
    }

    private void selectDay(Date day) {
        // Only a RANGE selection that has a start, no end, and a tap not before the start finishes
        // the range; every other tap starts over. Example: with a start of 10, tapping 7 restarts
        // at 7, tapping 12 ends at 12, and tapping 14 restarts at 14. SINGLE mode always takes the
        // else branch, so rangeEnd stays null.
        if (selectionMode == SelectionMode.RANGE && rangeStart != null && rangeEnd == null
                && !day.before(rangeStart)) {
            rangeEnd = day;
        } else {
            rangeStart = day;
            rangeEnd = null;
        }
        // Rebinds the visible months so their cells are recoloured from the new state.
        adapter.notifyDataSetChanged();
        if (onDateSelectedListener != null) {
            // Called for every tap, whether it started a selection or finished a range.
            onDateSelectedListener.onDateSelected(new Date(day.getTime()));
        }
    }

    /**
     * Decides a cell's highlight: with no end only the start matches; otherwise any day from start
     * to end inclusive matches.
     */
    private boolean isDaySelected(Date day) {
        if (rangeStart == null) {
            return false;
        }
        if (rangeEnd == null) {
            return day.equals(rangeStart);
        }
        return !day.before(rangeStart) && !day.after(rangeEnd);
    }

    private boolean isRangeEnd(Date day) {
        // Consulted only for selected days; a null rangeEnd never equals a Date, so with no end
        // only the start counts.
        return day.equals(rangeStart) || day.equals(rangeEnd);
    }

    /**
     * Strips the time of day in the default time zone, so different times on the same day compare
     * equal.
     */
    private static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * One month: its title, the weekday names and six week rows of seven day cells.
     */
    private class MonthView extends LinearLayout {
        final TextView title;
        final LinearLayout[] weeks = new LinearLayout[6];
        /**
         * Row-major, like the grid built below: cell w*7+d is row w, column d.
         */
        final TextView[] cells = new TextView[42];

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setPadding(dp(8), dp(8), dp(8), dp(8));

            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(COLOR_SELECTED);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, dp(6), 0, dp(6));
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Read from the default locale here and again in bind, so the header columns and the
            // cell columns follow the same first day.
            int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            String[] weekdayNames = DateFormatSymbols.getInstance().getShortWeekdays();
            LinearLayout header = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(COLOR_DISABLED);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Maps column i onto getShortWeekdays' 1 to 7 index; with Monday (2) first, column
                // 0 gets Monday and column 6 gets Sunday.
                name.setText(weekdayNames[(firstDayOfWeek - 1 + i) % 7 + 1]);
                header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            for (int w = 0; w < 6; w++) {
                weeks[w] = new LinearLayout(context);
                for (int d = 0; d < 7; d++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    cells[w * 7 + d] = cell;
                    weeks[w].addView(cell, new LayoutParams(0, dp(40), 1));
                }
                addView(weeks[w], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void bind(Calendar month) {
            title.setText(monthFormat.format(month.getTime()));

            int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            // Leading blank cells before the 1st: with Sunday (1) first and a month starting on
            // Saturday (7), (7-1+7)%7 = 6.
            int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            // A copy of the month's day-1 midnight calendar; only its day field changes below, so
            // every cell date is at midnight.
            Calendar day = (Calendar) month.clone();

            for (int i = 0; i < cells.length; i++) {
                TextView cell = cells[i];
                int dayNumber = i - offset + 1;
                // Cells outside the month have their text, tag, click handling and background
                // cleared, since a reused view may hold another month's day in this cell.
                if (dayNumber < 1 || dayNumber > daysInMonth) {
                    cell.setText("");
                    cell.setTag(null);
                    cell.setOnClickListener(null);
                    // setOnClickListener(null) still makes the view clickable, so clickability is
                    // cleared afterwards.
                    cell.setClickable(false);
                    cell.setBackgroundColor(Color.TRANSPARENT);
                    continue;
                }
                day.set(Calendar.DAY_OF_MONTH, dayNumber);
                Date date = day.getTime();
                // Both bounds are included, since minDay, maxDay and date are all at midnight.
                boolean inRange = !date.before(minDay) && !date.after(maxDay);
                cell.setText(String.valueOf(dayNumber));
                cell.setTag(date);
                cell.setEnabled(inRange);
                if (inRange) {
                    cell.setOnClickListener(dayClickListener);
                } else {
                    cell.setOnClickListener(null);
                    cell.setClickable(false);
                }
                if (isDaySelected(date)) {
                    // The start and end get the strong colour with white text; days between them
                    // get the light range colour.
                    boolean end = isRangeEnd(date);
                    cell.setBackgroundColor(end ? COLOR_SELECTED : COLOR_IN_RANGE);
                    cell.setTextColor(end ? Color.WHITE : COLOR_TEXT);
                } else {
                    cell.setBackgroundColor(Color.TRANSPARENT);
                    cell.setTextColor(inRange ? COLOR_TEXT : COLOR_DISABLED);
                }
            }
            for (int w = 0; w < weeks.length; w++) {
                // Row w stays while the day number of its first cell is within the month. With
                // offset 6 and 31 days, row 5 starts at day 30 and stays; with offset 0 and 28
                // days, row 4 starts at 29 and is hidden, leaving four rows.
                weeks[w].setVisibility(w * 7 - offset + 1 <= daysInMonth ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Calendar getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled MonthView is reused as is; bind sets each cell's text, tag, click
            // handling and background, so its previous month's days do not carry over.
            MonthView view = convertView instanceof MonthView
                    ? (MonthView) convertView : new MonthView(parent.getContext());
            view.bind(months.get(position));
            return view;
        }
    }
}
