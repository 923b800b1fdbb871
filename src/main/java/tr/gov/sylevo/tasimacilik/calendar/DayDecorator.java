package tr.gov.sylevo.tasimacilik.calendar;

/**
 * An interface that implements a decoration for calendar dates.
 */
public interface DayDecorator {

    /**
     * Implement to apply the decoration(s) for the specific day state.
     * @param dayView - The {@link DayView} to decorate.
     */
    void decorate(DayView dayView);
}
