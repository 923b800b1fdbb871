package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * deposit and dailyRangeLimit are text here, unlike the int limits in Rules.
 */
public class ToolTip {
    public String deposit;
    public String dailyRangeLimit;
    public String timeTolerance;
}
