/*
 * Holds a card record made of ids and flags plus two lists: Abonmanlik entries, each with one
 * AbonmanlikPaket, and Indirim entries, each with one IndirimTanimlama holding IndirimDetay rows.
 * Every nested type is a non-static inner class, so an instance can only be made through an
 * enclosing instance, for example card.new Abonmanlik(). Serializing such an instance also writes
 * the object it is nested in. Nothing is validated or computed here: numbers default to 0 and
 * booleans to false, so an unset value looks the same as a real zero.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

public class AkilliKartWSDVO implements Serializable {

    private List<Abonmanlik> abonmanlikList;
    private List<Indirim> indirimList;
    /**
     * Both ids read 0 until their setters run, since no constructor assigns them.
     */
    private long akilliKartId, musteriId;
    /**
     * All three flags start false, and the setters are the only way to change them.
     */
    private boolean geriTeslimAlindi, karalistedeMi, kullanimDurum;
    /**
     * A bare int code with no range check; nothing here maps its values.
     */
    private int kayitTur;

    /**
     * Returns the stored list reference itself, not a copy, so the caller's edits show up here. It
     * is null until setAbonmanlikList runs.
     */
    public List<Abonmanlik> getAbonmanlikList() {
        return abonmanlikList;
    }

    /**
     * Like getAbonmanlikList, this returns the stored reference, or null if the list was never
     * set.
     */
    public List<Indirim> getIndirimList() {
        return indirimList;
    }

    public long getAkilliKartId() {
        return akilliKartId;
    }

    public void setAkilliKartId(long akilliKartId) {
        this.akilliKartId = akilliKartId;
    }

    public long getMusteriId() {
        return musteriId;
    }

    public void setMusteriId(long musteriId) {
        this.musteriId = musteriId;
    }

    public boolean isGeriTeslimAlindi() {
        return geriTeslimAlindi;
    }

    public void setGeriTeslimAlindi(boolean geriTeslimAlindi) {
        this.geriTeslimAlindi = geriTeslimAlindi;
    }

    public boolean isKaralistedeMi() {
        return karalistedeMi;
    }

    public void setKaralistedeMi(boolean karalistedeMi) {
        this.karalistedeMi = karalistedeMi;
    }

    public int getKayitTur() {
        return kayitTur;
    }

    public void setKayitTur(int kayitTur) {
        this.kayitTur = kayitTur;
    }

    public boolean isKullanimDurum() {
        return kullanimDurum;
    }

    public void setKullanimDurum(boolean kullanimDurum) {
        this.kullanimDurum = kullanimDurum;
    }

    public void setAbonmanlikList(List<Abonmanlik> abonmanlikList) {
        this.abonmanlikList = abonmanlikList;
    }

    public void setIndirimList(List<Indirim> indirimList) {
        this.indirimList = indirimList;
    }

    /**
     * Subscription entry on the card. As an inner class it keeps a hidden reference to the
     * enclosing card, yet it also stores its own akilliKartId, which nothing keeps equal to the
     * outer getAkilliKartId.
     */
    public class Abonmanlik implements Serializable {
        /**
         * paketID and the nested package's abonmanPaketId are set separately, so the two values
         * can differ.
         */
        private long abonmanId, akilliKartId, paketID,kalkisIstasyonId, varisIstasyonId;
        private AbonmanlikPaket abonmanlikPaketWSDVO;
        /**
         * Dates are kept as raw strings with no parsing or format check, so any comparison made on
         * them without parsing is textual.
         */
        private String baslangicTarihi;
        private String bitisTarihi;
        /**
         * bilet_sayisi and baslangic_sayisi are independent stored counts; nothing here decrements
         * either one or keeps one at or below the other.
         */
        private int bilet_sayisi, baslangic_sayisi, kurumsalKisiSayisi;
        /**
         * A cancelled entry is not removed from abonmanlikList, so readers have to test this flag
         * themselves.
         */
        private boolean iptalEdildi;

        public long getKalkisIstasyonId(){
            return kalkisIstasyonId;
        }
        public long getVarisIstasyonId(){
            return varisIstasyonId;
        }

        public int getBilet_sayisi(){
            return bilet_sayisi;
        }

        public int getKurumsalKisiSayisi() {
            return kurumsalKisiSayisi;
        }

        public  AbonmanlikPaket getAbonmanlikPaketWSDVO(){
            return abonmanlikPaketWSDVO;
        }

        public String getBaslangicTarihi(){
            return baslangicTarihi;
        }

        public String getBitisTarihi() {
            return bitisTarihi;
        }

        public long getAbonmanId(){
            return abonmanId;
        }
        public long getAkilliKartId(){
            return akilliKartId;
        }
        public void setAbonmanId(long abonmanId) {
            this.abonmanId = abonmanId;
        }

        public void setAkilliKartId(long akilliKartId) {
            this.akilliKartId = akilliKartId;
        }

        public void setKalkisIstasyonId(long kalkisIstasyonId) {
            this.kalkisIstasyonId = kalkisIstasyonId;
        }

        public void setVarisIstasyonId(long varisIstasyonId) {
            this.varisIstasyonId = varisIstasyonId;
        }

        public void setBaslangicTarihi(String baslangicTarihi) {
            this.baslangicTarihi = baslangicTarihi;
        }

        public void setBitisTarihi(String bitisTarihi) {
            this.bitisTarihi = bitisTarihi;
        }

        public long getPaketID() {
            return paketID;
        }

        public void setPaketID(long paketID) {
            this.paketID = paketID;
        }

        public void setBilet_sayisi(int bilet_sayisi) {
            this.bilet_sayisi = bilet_sayisi;
        }

        public int getBaslangic_sayisi() {
            return baslangic_sayisi;
        }

        public void setBaslangic_sayisi(int baslangic_sayisi) {
            this.baslangic_sayisi = baslangic_sayisi;
        }

        public boolean isIptalEdildi() {
            return iptalEdildi;
        }

        public void setIptalEdildi(boolean iptalEdildi) {
            this.iptalEdildi = iptalEdildi;
        }

        public void setKurumsalKisiSayisi(int kurumsalKisiSayisi) {
            this.kurumsalKisiSayisi = kurumsalKisiSayisi;
        }

        public void setAbonmanlikPaketWSDVO(AbonmanlikPaket abonmanlikPaketWSDVO) {
            this.abonmanlikPaketWSDVO = abonmanlikPaketWSDVO;
        }

        /**
         * Package settings of one subscription. It can only be created through an Abonmanlik
         * instance, for example abonmanlik.new AbonmanlikPaket().
         */
        public class AbonmanlikPaket implements Serializable{
            private long  abonmanPaketId, tarifeId;
            private String urunAd;
            private String urunKodu;

            public int getKmLimit() {
                return kmLimit;
            }

            public void setKmLimit(int kmLimit) {
                this.kmLimit = kmLimit;
            }

            /**
             * Declared below its accessors, which Java allows. It defaults to 0 until setKmLimit
             * runs.
             */
            private int kmLimit;

            public String getUrunKodu() {
                return urunKodu;
            }

            public void setUrunKodu(String urunKodu) {
                this.urunKodu = urunKodu;
            }

            /**
             * biletTipi, mevki and urunTip are int codes, and no mapping of their values exists in
             * this type.
             */
            private int biletTipi, mevki, urunTip, gunIciBiletSayisi;
            /**
             * Both flags default to false. IndirimDetay has a pair with the same names that is set
             * independently.
             */
            private boolean abonmanMevkiFarkiAl, zorunluEkHizmetUcretsiz;

            public int getBiletTipi(){
                return biletTipi;
            }

            public int getMevki() {
                return mevki;
            }

            public int getGunIciBiletSayisi() {
                return gunIciBiletSayisi;
            }

            public boolean isAbonmanMevkiFarkiAl() {
                return abonmanMevkiFarkiAl;
            }

            public boolean isZorunluEkHizmetUcretsiz() {
                return zorunluEkHizmetUcretsiz;
            }

            public long getTarifeId() {
                return tarifeId;
            }

            public long getAbonmanPaketId() {
                return abonmanPaketId;
            }

            public void setAbonmanPaketId(long abonmanPaketId) {
                this.abonmanPaketId = abonmanPaketId;
            }

            public void setBiletTipi(int biletTipi) {
                this.biletTipi = biletTipi;
            }

            public void setMevki(int mevki) {
                this.mevki = mevki;
            }

            public int getUrunTip() {
                return urunTip;
            }

            public void setUrunTip(int urunTip) {
                this.urunTip = urunTip;
            }

            public String getUrunAd() {
                return urunAd;
            }

            public void setUrunAd(String urunAd) {
                this.urunAd = urunAd;
            }

            public void setAbonmanMevkiFarkiAl(boolean abonmanMevkiFarkiAl) {
                this.abonmanMevkiFarkiAl = abonmanMevkiFarkiAl;
            }

            public void setGunIciBiletSayisi(int gunIciBiletSayisi) {
                this.gunIciBiletSayisi = gunIciBiletSayisi;
            }

            public void setZorunluEkHizmetUcretsiz(boolean zorunluEkHizmetUcretsiz) {
                this.zorunluEkHizmetUcretsiz = zorunluEkHizmetUcretsiz;
            }

            public void setTarifeId(long tarifeId) {
                this.tarifeId = tarifeId;
            }
        }
    }
    /**
     * Discount entry on the card. Like Abonmanlik, it holds a hidden reference to the card and
     * also its own separately set akilliKartId.
     */
    public class Indirim implements Serializable {
        private long akilliKartId, indirimId, skartIndirimHareketId;
        /**
         * Validity dates are stored as unparsed strings, as the subscription dates are.
         */
        private String indirimBaslangicTarihi,indirimBitisTarihi;
        private boolean iptalEdildi;
        /**
         * Null until setIndirimTanimlamaWSDVO runs. The getter hands back this same object, not a
         * copy.
         */
        private IndirimTanimlama indirimTanimlamaWSDVO;

        public IndirimTanimlama getIndirimTanimlamaWSDVO() {
            return indirimTanimlamaWSDVO;
        }

        public long getSkartIndirimHareketId() {
            return skartIndirimHareketId;
        }

        public void setSkartIndirimHareketId(long skartIndirimHareketId) {
            this.skartIndirimHareketId = skartIndirimHareketId;
        }

        public long getAkilliKartId() {
            return akilliKartId;
        }

        public void setAkilliKartId(long akilliKartId) {
            this.akilliKartId = akilliKartId;
        }

        public String getIndirimBaslangicTarihi() {
            return indirimBaslangicTarihi;
        }

        public void setIndirimBaslangicTarihi(String indirimBaslangicTarihi) {
            this.indirimBaslangicTarihi = indirimBaslangicTarihi;
        }

        public String getIndirimBitisTarihi() {
            return indirimBitisTarihi;
        }

        public void setIndirimBitisTarihi(String indirimBitisTarihi) {
            this.indirimBitisTarihi = indirimBitisTarihi;
        }

        public boolean isIptalEdildi() {
            return iptalEdildi;
        }

        public void setIptalEdildi(boolean iptalEdildi) {
            this.iptalEdildi = iptalEdildi;
        }

        public long getIndirimId() {
            return indirimId;
        }

        public void setIndirimId(long indirimId) {
            this.indirimId = indirimId;
        }

        public void setIndirimTanimlamaWSDVO(IndirimTanimlama indirimTanimlamaWSDVO) {
            this.indirimTanimlamaWSDVO = indirimTanimlamaWSDVO;
        }

        /**
         * Discount definition. Its indirimId is set apart from the enclosing Indirim's indirimId
         * and each IndirimDetay's indirimId, and no code keeps the three equal.
         */
        public class IndirimTanimlama implements Serializable {
            private long indirimId, tarifeId;
            private String indirimAdi;
            /**
             * ekBiletSayisi and gunIciBiletSayisi are stored counts only; no arithmetic is done on
             * them here.
             */
            private int ekBiletSayisi, gunIciBiletSayisi;

            /**
             * The detail list is stored and returned by reference and is null until set.
             */
            private List<IndirimDetay> indirimDetayWSDVOs;

            public int getEkBiletSayisi(){
                return ekBiletSayisi;
            }

            public long getIndirimId(){
                return indirimId;
            }

            public void setIndirimId(long indirimId) {
                this.indirimId = indirimId;
            }

            public String getIndirimAdi(){
                return indirimAdi;
            }

            public void setIndirimAdi(String indirimAdi) {
                this.indirimAdi = indirimAdi;
            }

            public void setEkBiletSayisi(int ekBiletSayisi) {
                this.ekBiletSayisi = ekBiletSayisi;
            }

            public int getGunIciBiletSayisi() {
                return gunIciBiletSayisi;
            }

            public void setGunIciBiletSayisi(int gunIciBiletSayisi) {
                this.gunIciBiletSayisi = gunIciBiletSayisi;
            }

            public long getTarifeId() {
                return tarifeId;
            }

            public void setTarifeId(long tarifeId) {
                this.tarifeId = tarifeId;
            }

            public List<IndirimDetay> getIndirimDetayWSDVOs() {
                return indirimDetayWSDVOs;
            }

            public void setIndirimDetayWSDVOs(List<IndirimDetay> indirimDetayWSDVOs) {
                this.indirimDetayWSDVOs = indirimDetayWSDVOs;
            }

            /**
             * One detail row, nested three levels deep. Creating one needs an IndirimTanimlama
             * instance, which in turn needs an Indirim and a card.
             */
            public class IndirimDetay implements Serializable {
                private long indirimDetayId, indirimId;

                public long getIndirimDetayId() {
                    return indirimDetayId;
                }

                public void setIndirimDetayId(long indirimDetayId) {
                    this.indirimDetayId = indirimDetayId;
                }

                public long getIndirimId() {
                    return indirimId;
                }

                public void setIndirimId(long indirimId) {
                    this.indirimId = indirimId;
                }

                public int getVagonMevki() {
                    return vagonMevki;
                }

                public void setVagonMevki(int vagonMevki) {
                    this.vagonMevki = vagonMevki;
                }

                public int getKuset() {
                    return kuset;
                }

                public void setKuset(int kuset) {
                    this.kuset = kuset;
                }

                public int getYatak() {
                    return yatak;
                }

                public void setYatak(int yatak) {
                    this.yatak = yatak;
                }

                public boolean isAbonmanMevkiFarkiAl() {
                    return abonmanMevkiFarkiAl;
                }

                public void setAbonmanMevkiFarkiAl(boolean abonmanMevkiFarkiAl) {
                    this.abonmanMevkiFarkiAl = abonmanMevkiFarkiAl;
                }

                public int getBiletTipi() {
                    return biletTipi;
                }

                public void setBiletTipi(int biletTipi) {
                    this.biletTipi = biletTipi;
                }

                public boolean isZorunluEkHizmetUcretsiz() {
                    return zorunluEkHizmetUcretsiz;
                }

                public void setZorunluEkHizmetUcretsiz(boolean zorunluEkHizmetUcretsiz) {
                    this.zorunluEkHizmetUcretsiz = zorunluEkHizmetUcretsiz;
                }

                /**
                 * These fields sit after the accessors that use them. The int codes default to 0
                 * and the flags to false.
                 */
                private int vagonMevki, kuset, yatak, biletTipi;
                private boolean abonmanMevkiFarkiAl, zorunluEkHizmetUcretsiz;
                /**
                 * Kept as a string, not a number; nothing here parses or checks its contents.
                 */
                private String trenTurleriBit;

                public String getTrenTurleriBit() {
                    return trenTurleriBit;
                }

                public void setTrenTurleriBit(String trenTurleriBit) {
                    this.trenTurleriBit = trenTurleriBit;
                }
            }
        }
    }
}
