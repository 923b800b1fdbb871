package tr.gov.sylevo.tasimacilik.calendar;

import java.util.Date;

/**
 * An interface representing a calendar's event listener, used to inform about UI events.
 */
public interface CalendarListener {

    /**
     * Triggered when a date is selected on the calendar UI.
     * @param date - The date selected.
     */
    void onDateSelected(Date date);

    /**
     * Triggered when a different month is seen on the calendar UI.
     * @param date - The date that represents the current month seen.
     */
    void onMonthChanged(Date date);

}
