package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Holds only the included insurance type, as one string.
 */
public class Insurance {
        public String  includedInsuranceType;
}
