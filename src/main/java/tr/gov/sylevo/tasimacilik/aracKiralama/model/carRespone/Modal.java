/*
 * Holds titles and descriptions for deposit, driver conditions, kilometer limit, assurance,
 * equivalent vehicle and vehicle delivery, all as strings.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Modal implements Serializable {
    public String depositTitle;
    public String driverConditionsDescription;
    public String depositDescription;
    public String vehicleDeliveryFromOffice;
    public String kilometerLimitDescription;
    public String driverConditionsTitle;
    public String assuranceTitle;
    public String equivalentVehicleDescription;
    public String assuranceDescription;
    public String driverConditionsLicenseYears;
    public String driverConditionsDriverAge;
    public String kilometerLimitTitle;
    public String meetAndGreet;
    public String equivalentVehicleTitle;
    public String deliveredToAddress;
    public String vehicleDeliveryTitle;
    /**
     * A separate field from depositDescription; the two are set and read independently.
     */
    public String depositDescription_;
}
