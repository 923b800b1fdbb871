package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Koltuğa sahip ek hizmet bilgilerini tutan sınıf
 */
class KoltukEkHizmet implements Serializable {

    private long ekHizmetId;
    private String hizmetAdi;
    /**
     * The price is a double, so sums of prices can carry binary rounding error.
     */
    private double hizmetFyt;
}
