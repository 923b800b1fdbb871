/*
 * Extends BiletRezervasyon with a long biletId, which reads 0 until set; every other field and
 * accessor is inherited.
 */
package tr.gov.sylevo.tasimacilik.model;

public class BiletWSDVO extends BiletRezervasyon {
    private long biletId;

    public BiletWSDVO() {
    }

    public long getBiletId() {
        return biletId;
    }

    public void setBiletId(long biletId) {
        this.biletId = biletId;
    }
}
