/*
 * Holds a region tree for regional trains: a top-level region with its id and name, a list of
 * sub-regions, and for each sub-region a list of trains. AltBolge and Tren are non-static inner
 * classes, so an AltBolge can only be created through an existing BolgeselBolge (outer.new
 * AltBolge()) and a Tren only through an existing AltBolge. Serializing either one also writes the
 * object that encloses it.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

/**
 * Bolgesel islemlerde kullanilan nesnedir.
 *
 */
public class BolgeselBolge implements Serializable {
    /**
     * Üst bölge id'si.
     */
    private long ustBolgeId;
    /**
     * Üst bölge adı.
     */
    private String ustBolgeAdi;
    /**
     * Alt bölge listesi.
     */
    private List<AltBolge> altBolgeList;

    public long getUstBolgeId() {
        return ustBolgeId;
    }

    public void setUstBolgeId(long id) {
        ustBolgeId = id;
    }

    public String getUstBolgeAdi() {
        return ustBolgeAdi;
    }

    public void setUstBolgeAdi(String adi) {
        ustBolgeAdi = adi;
    }

    public List<AltBolge> getAltBolgeList() {
        return altBolgeList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getAltBolgeList; null stays null.
     */
    public void setAltBolgeList(List<AltBolge> altList) {
        altBolgeList = altList;
    }

    public class AltBolge implements Serializable {
        /**
         * Alt bölge id'si.
         */
        private long altBolgeId;
        /**
         * Üst bölge id'si.
         */
        private long ustBolgeId;
        /**
         * Şablon.
         */
        private long sablon;
        /**
         * Alt bölge trenleri.
         */
        private List<Tren> trenList;

        public long getAltBolgeId() {
            return altBolgeId;
        }

        public void setAltBolgeId(long id) {
            altBolgeId = id;
        }

        public long getUstBolgeId() {
            return ustBolgeId;
        }

        /**
         * Set independently of the enclosing BolgeselBolge's ustBolgeId; nothing here keeps the
         * two equal.
         */
        public void setUstBolgeId(long id) {
            ustBolgeId = id;
        }

        public long getSablon() {
            return sablon;
        }

        public void setSablon(long sablon) {
            this.sablon = sablon;
        }

        public List<Tren> getTrenList() {
            return trenList;
        }

        public void setTrenList(List<Tren> trenList) {
            this.trenList = trenList;
        }

        public class Tren implements Serializable {
            private long bolgeselInfoId;
            private int trenNo;
            private long altBolgeId;

            /**
             * The only way to give a Tren its values, since it has no setters; altBolge is stored
             * as given and is not checked against the enclosing AltBolge's id.
             */
            public Tren(long id, int trainNo, long altBolge) {
                bolgeselInfoId = id;
                trenNo = trainNo;
                altBolgeId = altBolge;
            }

            public long getAltBolgeId() {
                return altBolgeId;
            }

            public int getTrenNo() {
                return trenNo;
            }

            public long getBolgeselInfoId() {
                return bolgeselInfoId;
            }
        }
    }
}
