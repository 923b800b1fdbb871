/*
 * Groups a summary part with a seat-data part, using public fields and inner classes instead of
 * accessors. The constructor builds both parts, and BiletRezYerBilgileri in turn builds one
 * RezervasyonWSDVO and one BiletWSDVO, so a new BiletRez is populated with empty objects all the
 * way down.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class BiletRez implements Serializable {

    public BiletRezOzeti biletRezOzeti;
    public BiletRezYerBilgileri biletRezYerBilgileri;

    /**
     * Because the parts are created here, callers can write into their fields at once; they stay
     * non-null unless a caller assigns null to a public field.
     */
    public BiletRez() {
        biletRezOzeti = new BiletRezOzeti();
        biletRezYerBilgileri = new BiletRezYerBilgileri();
    }

    /**
     * As a non-static inner class, each instance keeps a hidden reference to its BiletRez, so it
     * can only be created through one, and serializing it also writes that BiletRez.
     */
    public class BiletRezOzeti implements Serializable {
        public long vagonBaslikId;
        public String rezNO;
        public String pnrNO;
        public String biletNO;
        public boolean yetkiVar;
    }

    public class BiletRezYerBilgileri implements Serializable {
        public RezervasyonWSDVO rezervasyonWSDVO;
        public BiletWSDVO biletWSDVO;

        public BiletRezYerBilgileri() {
            rezervasyonWSDVO = new RezervasyonWSDVO();
            biletWSDVO = new BiletWSDVO();
        }

        /**
         * Adds rezId and opsiyonTarihSaat to the fields inherited from BiletRezervasyon.
         */
        public class RezervasyonWSDVO extends BiletRezervasyon {

            private long rezId;

            private String opsiyonTarihSaat;

            public long getRezId() {
                return rezId;
            }

            public void setRezId(long rezId) {
                this.rezId = rezId;
            }

            public String getOpsiyonTarihSaat() {
                return opsiyonTarihSaat;
            }

            public void setOpsiyonTarihSaat(String opsiyonTarihSaat) {
                this.opsiyonTarihSaat = opsiyonTarihSaat;
            }
        }
    }
}
