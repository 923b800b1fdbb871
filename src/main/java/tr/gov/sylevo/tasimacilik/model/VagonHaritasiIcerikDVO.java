package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

/**
 * Vagon hapritası bilgileri ve doluluk durumu
 */
public class VagonHaritasiIcerikDVO implements Serializable {
    /**
     * Vagon haritası bilgileri
     */
    private VagonBaslikDVO vagonBaslikDVO;
    /**
     * vagonlardaki koltukların durumları
     */
    private List<KoltukDurumu> koltukDurumlari;
    /**
     * Vagon yerleşimleri
     */
    private transient List<VagonYerlesim> vagonYerlesim;
    /**
     * Ek hizmetler
     */
    private List<KoltukEkHizmet> koltukEkHizmetlList;

    /**
     * Getters
     **/
    public VagonBaslikDVO getVagonBaslikDVO() {
        // Null until the map content has been filled.
        return vagonBaslikDVO;
    }

    /**
     * Null after Java deserialization, because the field is transient, until setVagonYerlesim is
     * called again.
     */
    public List<VagonYerlesim> getVagonYerlesim() {
        return vagonYerlesim;
    }

    /**
     * Returns the live list and not a copy, so changes made through it alter this object.
     */
    public List<KoltukDurumu> getKoltukDurumlari() {
        return koltukDurumlari;
    }
    /**
     * Setters
     **/
    public void setVagonYerlesim(List<VagonYerlesim> vagonYerlesim) {
        // The only way to fill vagonYerlesim here. The list is stored as given, so later changes
        // by the caller show through.
        this.vagonYerlesim = vagonYerlesim;
    }

    /**
     * Vagon hapritası bilgileri
     */
    public class VagonBaslikDVO {
        /**
         * Vagon baslik id
         */
        private long vagonBaslikId;

        /**
         * Vagon tip id
         */
        private long vagonTipId;
        /**
         * Satir sayısı
         */
        private int satirSayisi;
        /**
         * Sutun sayisi
         */
        private int sutunSayisi;
        /**
         * Mevki numarası
         */
        private int mevkiNo;
        /**
         * sürüm numarası
         */
        private int surum;
        /**
         * Vagon Koduç
         */
        private String vagonKodu;
        /**
         * Vagon adı
         */
        private String vagonAdi;
        /**
         * vagon tip tanimi
         */
        private String vagonTipTanim;
        /**
         * numarasız mı?
         */
        private boolean numarasiz;
        /**
         * yatakli mi?
         */
        private boolean yatakli;
        /**
         * bagaj mi?
         */
        private boolean bagaj;
        /**
         * ortulu kusetli mi?
         */
        private boolean ortuluKusetli;
        /**
         * kusetli mi?
         */
        private boolean kusetli;
        /**
         * evcil hayvan mı?
         */
        private boolean evcilHayvan;
        /**
         * kapasite
         */
        private int kapasite;

        /**
         * Getters
         **/
        public int getSatirSayisi() {
            // Row count of the car map as received. It is 0 when not filled.
            return satirSayisi;
        }

        public int getSutunSayisi() {
            return sutunSayisi;
        }

        /**
         * yatakli, ortuluKusetli and kusetli are separate flags. Nothing here stops more than one
         * of them from being true.
         */
        public boolean isYatakli() {
            return yatakli;
        }

        public boolean isOrtuluKusetli() {
            return ortuluKusetli;
        }

        public boolean isKusetli() {
            return kusetli;
        }

        public boolean isEvcilHayvan() {
            return evcilHayvan;
        }


    }
}
