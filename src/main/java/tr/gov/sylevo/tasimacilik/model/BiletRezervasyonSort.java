/*
 * Gives a sortable view of a reservation. compareTo orders first by the int statu, ascending, and
 * breaks ties by the date-time parsed from hareketTarihi. pnrNo and varisTarihi are carried along
 * but take no part in the ordering.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.util.Locale;

import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class BiletRezervasyonSort implements Comparable<BiletRezervasyonSort> {

    private String pnrNo;
    private int statu;
    private String hareketTarihi;
    private String varisTarihi;

    public BiletRezervasyonSort(String pnrNo, int statu, String hareketTarihi, String varisTarihi) {
        this.pnrNo = pnrNo;
        this.statu = statu;
        this.hareketTarihi = hareketTarihi;
        this.varisTarihi = varisTarihi;
    }

    public String getPnrNo() {
        return pnrNo;
    }

    public void setPnrNo(String pnrNo) {
        this.pnrNo = pnrNo;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public String getHareketTarihi() {
        return hareketTarihi;
    }

    public void setHareketTarihi(String hareketTarihi) {
        this.hareketTarihi = hareketTarihi;
    }

    public String getVarisTarihi() {
        return varisTarihi;
    }

    public void setVarisTarihi(String varisTarihi) {
        this.varisTarihi = varisTarihi;
    }

    @Override
    public int compareTo(BiletRezervasyonSort o) {
        // Example: statu 1 against statu 3 returns -1, so lower statu values sort first; only
        // equal statu values reach the date comparison.
        if (statu < o.getStatu())
            return -1;
        else if (statu > o.getStatu())
            return 1;
        else
            return doSecodaryOrderSort(o);
    }

    /**
     * Both strings are parsed with the same pattern and Locale.US, so both must match that
     * pattern. Parsing is needed because comparing the raw text would order month abbreviations
     * alphabetically. How a string that fails to parse is handled depends on
     * DateTimeController.getDateLocale.
     */
    public int doSecodaryOrderSort(BiletRezervasyonSort o) {
        return DateTimeController.getDateLocale(hareketTarihi, "MMM dd, yyyy hh:mm:ss a", Locale.US)
                .compareTo(DateTimeController.getDateLocale(o.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US));
    }
}
