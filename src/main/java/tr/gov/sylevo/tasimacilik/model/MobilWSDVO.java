/*
 * Serializable holder of an id, a date string, a version number, an int channel and feature flags;
 * it declares no constructor or accessors.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class MobilWSDVO implements Serializable {
    private int id;
    private String tarih;
    private int versNo;
    private boolean tcZorunlu;
    private boolean threeD;
    private boolean threedHataKontrol;
    private boolean promosyon;
    private int mobilKanali;
    private boolean bolgesel;
    private boolean kullanimdaMi;
}
