/*
 * Holds the amounts and nested rows of a price result: overall totals, a list of BiletFiyat rows
 * with permit and match details, AbonmanBiletTranDVO transaction rows, and Indirim entries. The
 * types offer getters but no setters and no constructor that fills fields, so values can only
 * arrive reflectively, for example through deserialization. A plain new AnahatFiyatHesSonucDVO()
 * reads 0 and null everywhere. All nested types are non-static inner classes, so each instance
 * carries a reference to the object enclosing it.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

public class AnahatFiyatHesSonucDVO implements Serializable {
    /**
     * toplamIndirim is its own field rather than being derived from these two totals, so a reader
     * should not assume it equals their difference.
     */
    private double indirimsizToplamUcret, indirimliToplamUcret;
    private double toplamRezUcreti;
    private double toplamIndirim;
    /**
     * The field name is spelled with ğ and the getter with g, so search for both spellings when
     * renaming.
     */
    private double permininKarsiladiğiKisim = 0;
    /**
     * Each list getter returns the stored reference, which is null when nothing filled it.
     */
    private List<BiletFiyat> biletBiletFiyatlar;
    private List<Indirim> indirimList;
    private List<AbonmanBiletTranDVO> abonmanBiletTranDVOs;

    public AnahatFiyatHesSonucDVO() {
    }

    public double getIndirimsizToplamUcret() {
        return indirimsizToplamUcret;
    }

    public double getIndirimliToplamUcret() {
        return indirimliToplamUcret;
    }

    public double getToplamRezUcreti() {
        return toplamRezUcreti;
    }

    public double getToplamIndirim() {
        return toplamIndirim;
    }

    public List<BiletFiyat> getBiletBiletFiyatlar() {
        return biletBiletFiyatlar;
    }

    public List<Indirim> getIndirimList() {
        return indirimList;
    }

    public List<AbonmanBiletTranDVO> getAbonmanBiletTranDVOs() {
        return abonmanBiletTranDVOs;
    }

    public double getPermininKarsiladigiKisim() {
        return permininKarsiladiğiKisim;
    }

    public class BiletFiyat implements Serializable {
        /**
         * rezervasyonUcreti has no getter here, unlike the other amounts declared with it.
         */
        private double abonmanKartinYarattigiToplamIndirim, ucret, indirimsizUcret, yolcuToplamUcret, rezervasyonUcreti, minTasUcretiFarki;
        private long seferBaslikId;
        /**
         * siraNo and seferBaslikId have counterparts in PermiDetayDVO and AbonmanBiletTranDVO
         * (yolcuSiraNo and seferBaslikId). Nothing here links these objects, so a caller has to
         * compare the values.
         */
        private int siraNo;
        private PermiDetayDVO permiDetayDVO;
        private UyelikSorguSonuc uyelikSorguSonuc;
        private double mevkiFarki, extraServingPrice,bedPrice,couchettePrice, blanketPrice, roadPrice;

        public PermiDetayDVO getPermiDetayDVO() {
            return permiDetayDVO;
        }

        public int getSiraNo() {
            return siraNo;
        }

        public long getSeferBaslikId() {
            return seferBaslikId;
        }

        public double getUcret() {
            return ucret;
        }

        public double getYolcuToplamUcret() {
            return yolcuToplamUcret;
        }

        public double getRoadPrice() {
            return roadPrice;
        }

        public UyelikSorguSonuc getUyelikSorguSonuc() {
            return uyelikSorguSonuc;
        }

        public double getAbonmanKartinYarattigiToplamIndirim() {
            return abonmanKartinYarattigiToplamIndirim;
        }

        public double getExtraServingPrice() {
            return extraServingPrice;
        }

        public double getBedPrice() {
            return bedPrice;
        }

        public double getCouchettePrice() {
            return couchettePrice;
        }

        public double getBlanketPrice() {
            return blanketPrice;
        }

        public double getIndirimsizUcret() {
            return indirimsizUcret;
        }

        public double getMinTasUcretiFarki() {
            return minTasUcretiFarki;
        }

        public class PermiDetayDVO implements Serializable {
            /**
             * permiNo starts as an empty string, so getPermiNo returns "" rather than null when
             * the field was never filled. The numeric fields start at 0.
             */
            private String permiNo = "";
            private long permid, seferBaslikId,binisIstId, inisIstId;
            private double permiUcret, permiUcretGosterim;
            public long getBinisIstId() {
                return binisIstId;
            }

            public long getInisIstId() {
                return inisIstId;
            }

            public long getPermid() {
                return permid;
            }

            public double getPermiUcret() {
                return permiUcret;
            }

            /**
             * These int codes are declared between accessors and have no mapping or range check
             * here.
             */
            private int yolcuSiraNo, bolge, kkyClient, bagliKurum, tip, calisanGrubu;

            public int getBolge() {
                return bolge;
            }

            public int getKkyClient() {
                return kkyClient;
            }

            public int getBagliKurum() {
                return bagliKurum;
            }

            public int getCalisanGrubu() {
                return calisanGrubu;
            }

            public double getPermiUcretGosterim() {
                return permiUcretGosterim;
            }

            public int getYolcuSiraNo() {
                return yolcuSiraNo;
            }

            public long getSeferBaslikId() {
                return seferBaslikId;
            }

            public int getTip() {
                return tip;
            }

            public String getPermiNo() {
                return permiNo;
            }
        }

        /**
         * sonucBulundu and olumluSonucAciklamasi have no getters. Callers can only inspect
         * getUygunAbonmanlik and getUygunIndirim, which are null when not filled.
         */
        public class UyelikSorguSonuc implements Serializable {
            private UygunAbonmanlik uygunAbonmanlik;
            private UygunIndirim uygunIndirim;
            private String olumluSonucAciklamasi;
            private boolean sonucBulundu;

            public UygunAbonmanlik getUygunAbonmanlik() {
                return uygunAbonmanlik;
            }

            public UygunIndirim getUygunIndirim() {
                return uygunIndirim;
            }

            /**
             * Of its many fields, only the package object is exposed, through
             * getAbonmanlikPaketDvo.
             */
            public class UygunAbonmanlik implements Serializable {
                private long abonmanId, sriIslemId, akilliKartId, gorevliId;
                private String pnrNo;
                private String baslangicTarihi, bitisTarihi, lastUpdate;
                private boolean iptalEdildi;
                private double ucret;
                private int bilet_sayisi, baslangic_sayisi, kurumsalKisiSayisi, birincilTrenTuru, satisGunuKalanBiletSayisi;
                private long paketID, kalkisIstasyonId, varisIstasyonId;
                private AbonmanlikPaketDvo abonmanlikPaketDvo;

                public AbonmanlikPaketDvo getAbonmanlikPaketDvo() {
                    return abonmanlikPaketDvo;
                }

                public class AbonmanlikPaketDvo implements Serializable {

                    private long abonmanPaketId;
                    private int urunTip, biletTipi, mevki, gecerliGunSay;
                    private boolean abonmanMevkiFarkiAl, kullanimda, ekranaGelmesin;
                    private String urunAd;
                    private long tarifeId;

                    public String getUrunAd() {
                        return urunAd;
                    }
                }

                /**
                 * kalanBiletSayisi and ayniGuneVeYoneLimit are ints here, while
                 * AbonmanlikKartiSearch holds fields of the same names as strings. Copying between
                 * the two types therefore needs conversion.
                 */
                public class AbonmanBilgiDVO implements Serializable {
                    private String trenTurleri, kalkisIstasyon, varisIstasyon, baslangicTarihi, bitisTarihi, biletTipi, mevki, mevkiFarkiDurumu, tarife, durum, urunTipi, urunAdi, pnrNo;
                    private int kalanBiletSayisi, ayniGuneVeYoneLimit;
                }

            }

            public class UygunIndirim implements Serializable {
                private IndirimTanimlama indirimTanimlamaDVO;

                public IndirimTanimlama getIndirimTanimlamaDVO() {
                    return indirimTanimlamaDVO;
                }

                /**
                 * This is a different type from AkilliKartWSDVO's IndirimTanimlama despite the
                 * same simple name, and it carries only indirimAdi, so an import has to pick the
                 * right one.
                 */
                public class IndirimTanimlama implements Serializable {
                    private String indirimAdi;

                    public String getIndirimAdi() {
                        return indirimAdi;
                    }
                }
            }

        }
    }

    /**
     * Only yolcuSiraNo and seferBaslikId are readable through getters. That is the pair a caller
     * can use to match this row to a BiletFiyat or PermiDetayDVO.
     */
    public class AbonmanBiletTranDVO implements Serializable {

        private long abonmanId, abnKartNo, inisIstId, seferBaslikId, indirimId, indirimDetayId, akilliKartId, binisIstId;
        private int trenTurTktId, vagonMevki, kuset, yatak, yolcuSiraNo;
        private boolean zorunluEkHizmetUcretsiz, ekBilet;
        private double abnUcret, mevkiFarki, ekUcret;
        private String hareketTarihi;
        private int kayitTur;
        private int urunTip;
        private long indirimHareketId;

        public int getYolcuSiraNo(){
            return yolcuSiraNo;
        }
        public long getSeferBaslikId(){
            return seferBaslikId;
        }

    }

    /**
     * Also named Indirim but distinct from AkilliKartWSDVO.Indirim. It has no accessors, so its
     * fields can only be reached reflectively.
     */
    public class Indirim implements Serializable {
        private boolean uygulandiMi;
        private int yolcuSiraNo,tarifeTipi,indirimTipi;
        private long seferBaslikId;


    }

}
