package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class Warning {
    public String creditCardPresentation;
    public String officeDescription;
    public String findexRequest;
    public String driverRequirements;
    public String idCardDriverLicence;
    public String planChangedFullRefund;
    public String creditCardVendorDeposit;
    /**
     * This is a separate field from officeDescription; the trailing underscore keeps the two names
     * apart.
     */
    public String officeDescription_;
}
