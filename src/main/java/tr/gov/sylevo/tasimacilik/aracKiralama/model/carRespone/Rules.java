package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Int versions of the string fields in Accordion, plus doubleCreditCard, which starts false.
 */
public class Rules{
        public int totalRangeLimit;
        public int dailyRangeLimit;
        public int driverAge;
        public int licenseYearsWithYoungDriver;
        public int licenseYears;
        public int driverAgeWithYoungDriver;
        public boolean doubleCreditCard;
}
