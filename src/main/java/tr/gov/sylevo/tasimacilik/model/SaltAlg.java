/*
 * Serializable holder of ids, an address, four length and index pairs and a date; it declares no
 * constructor or accessors.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class SaltAlg implements Serializable {
    private int aldId;
    private int personelId;
    private String ipAddress;
    private int len1;
    private int ind1;
    private int len2;
    private int ind2;
    private int len3;
    private int ind3;
    private int len4;
    private int ind4;
    private String islemTarih;
}
