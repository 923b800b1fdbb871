/*
 * Holds an offer's rental rules as numbers: total and daily range limits, driver age and license
 * years with their young-driver variants, and a double credit card flag.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Rules implements Serializable {
        public int totalRangeLimit;
        public int dailyRangeLimit;
        public int driverAge;
        public int licenseYearsWithYoungDriver;
        public int licenseYears;
        public int driverAgeWithYoungDriver;
        public boolean doubleCreditCard;
}
