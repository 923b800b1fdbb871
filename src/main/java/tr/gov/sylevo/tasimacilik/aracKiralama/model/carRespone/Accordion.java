/*
 * Holds driver and range conditions as strings, such as range limits, driver age, license years
 * and deposit, while Rules keeps the same limits as ints.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Accordion implements Serializable {
    public String totalRangeLimit;

    public String licenseYearsWithYoungDriver;

    public String driverAgeWithYoungDriver;

    public String licenseYears;

    public String deposit;

    public String driverAge;

    public String extraRange;

}
