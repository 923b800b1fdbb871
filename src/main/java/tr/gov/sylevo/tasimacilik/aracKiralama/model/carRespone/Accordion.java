package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Every value is a string, unlike the int fields with the same names in Rules.
 */
public class Accordion {
    public String totalRangeLimit;

    public String licenseYearsWithYoungDriver;

    public String driverAgeWithYoungDriver;

    public String licenseYears;

    public String deposit;

    public String driverAge;

    public String extraRange;

}
