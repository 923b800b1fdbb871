/*
 * Holds warning texts about credit cards, office, driver requirements, ID and licence, and plan
 * changes; officeDescription_ is a field separate from officeDescription.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Warning implements Serializable {
    public String creditCardPresentation;
    public String officeDescription;
    public String findexRequest;
    public String driverRequirements;
    public String idCardDriverLicence;
    public String planChangedFullRefund;
    public String creditCardVendorDeposit;
    public String officeDescription_;
}
