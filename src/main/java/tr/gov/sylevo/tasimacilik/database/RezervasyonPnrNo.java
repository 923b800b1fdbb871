/*
 * Keeps reservation PNR codes in the "rezervasyonPnrNo" table, which has the same single text
 * column as BiletPnrNo. Inserts, reads and deletes are delegated to DataBaseHelper's static
 * helpers. Because the codes are kept in their own table, reservation codes and ticket codes never
 * appear in each other's lists. The instance fields and their accessors form a plain holder that
 * the static methods do not use.
 */
package tr.gov.sylevo.tasimacilik.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class RezervasyonPnrNo {
    public static final String TABLE_NAME = "rezervasyonPnrNo";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PNR = "pnr";

    private int id;
    private String pnr;

    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_PNR + " TEXT" +
                    ")";

    /**
     * Inserts each code as its own row with no duplicate check. Each insert opens its own
     * connection, and the returned ids are discarded.
     */
    public static void insertRezervasyonPnrNo(Context context, List<String> rezervasyonPnrNos) {
        for (String rezervasyonPnrNo : rezervasyonPnrNos) {
            ContentValues values = new ContentValues();
            values.put(RezervasyonPnrNo.COLUMN_PNR, rezervasyonPnrNo);
            DataBaseHelper.insertPnrNo(context, TABLE_NAME, values);
        }
    }

    /**
     * Returns the new row id, or -1 if the insert fails. The same code can be stored more than
     * once.
     */
    public static long insertRezervasyonPnrNo(Context context, String pnrNo) {
        ContentValues values = new ContentValues();
        values.put(RezervasyonPnrNo.COLUMN_PNR, pnrNo);
        return DataBaseHelper.insertPnrNo(context, TABLE_NAME, values);
    }


    /**
     * Get all Rezervasyon PNR No desc order
     */
    public static List<String> getAllRezervasyonPnrNos(Context context) {
        // Newest codes come first, because getAllDatas orders by id descending.
        return DataBaseHelper.getAllDatas(context, TABLE_NAME, COLUMN_PNR);
    }

    /*
     * Deleting a rezervasyon by pnr
     */
    public static void deleteRezervasyonByPnr(Context context, String pnr) {
        // Removes every row holding this PNR, duplicates included.
        DataBaseHelper.deleteColumnRow(context, TABLE_NAME, COLUMN_PNR, pnr);

    }


    public RezervasyonPnrNo() {
    }

    public RezervasyonPnrNo(int id, String pnr) {
        this.id = id;
        this.pnr = pnr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

}
