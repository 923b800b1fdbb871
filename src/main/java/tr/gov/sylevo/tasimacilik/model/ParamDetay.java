/*
 * Holds one parameter detail row: its id, the related islem id, the value as text, and its code,
 * type and data type as ints.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Param değerlerinin ne anlama geldiği ile ilgili bilgileri tutan sınıf.
 */
public class ParamDetay implements Serializable {

    /**
     * There is no explicit constructor, so a new object has 0 for the numbers and null for
     * paramDeger until the setters fill them.
     */
    private long paramDetayId;
    private long islemId;
    /**
     * paramDeger stays a string whatever dataTipi says; converting it is left to callers.
     */
    private String paramDeger;
    private int paramKodu;
    private int paramTuru;
    private int dataTipi;

    public long getParamDetayId() {
        return paramDetayId;
    }

    public void setParamDetayId(long paramDetayId) {
        this.paramDetayId = paramDetayId;
    }

    public void setParamTuru(int paramTuru) {
        this.paramTuru = paramTuru;
    }
    public void setParamKodu(int paramKodu) {
        this.paramKodu = paramKodu;
    }
    public int getDataTipi() {
        return dataTipi;
    }

    public void setDataTipi(int dataTipi) {
        this.dataTipi = dataTipi;
    }

    public long getIslemId() {
        return islemId;
    }

    public void setIslemId(long islemId) {
        this.islemId = islemId;
    }

    public void setParamDeger(String paramDeger) {
        this.paramDeger = paramDeger;
    }



    public int getParamTuru() {
        return paramTuru;
    }

    public int getParamKodu() {
        return paramKodu;
    }

    public String getParamDeger() {
        return paramDeger;
    }

}
