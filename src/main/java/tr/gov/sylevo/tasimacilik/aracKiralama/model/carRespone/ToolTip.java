/*
 * Holds short tooltip texts for deposit, daily range limit and time tolerance.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class ToolTip implements Serializable {
    public String deposit;
    public String dailyRangeLimit;
    public String timeTolerance;
}
