/*
 * Keeps ticket PNR codes in the "biletPnrNo" table, one text column keyed by an autoincrement id.
 * Inserts, deletes and reads are delegated to DataBaseHelper's static table helpers. The instance
 * fields and their getters and setters form a plain holder that the static methods do not use.
 */
package tr.gov.sylevo.tasimacilik.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class BiletPnrNo {
    public static final String TABLE_NAME = "biletPnrNo";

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
     * A plain insert with no duplicate check, so saving the same PNR twice gives two rows. Returns
     * the new row id, or -1 if the insert fails.
     */
    public static long insertBiletPnrNo(Context context, String pnrNo) {
        ContentValues values = new ContentValues();
        values.put(BiletPnrNo.COLUMN_PNR, pnrNo);
        return DataBaseHelper.insertPnrNo(context, TABLE_NAME, values);
    }


    /**
     * Each code is inserted in its own connection, and the returned ids are discarded.
     */
    public static void insertBiletPnrNo(Context context, List<String> biletPnrNos) {
        for (String biletPnrNo : biletPnrNos) {
            ContentValues values = new ContentValues();
            values.put(BiletPnrNo.COLUMN_PNR, biletPnrNo);
            DataBaseHelper.insertPnrNo(context, TABLE_NAME, values);
        }
    }

    /*
     * Deleting a bilet by pnr
     */
    public static void deleteBiletByPnr(Context context, String pnr) {
        // Removes every row holding this PNR, duplicates included.
        DataBaseHelper.deleteColumnRow(context, TABLE_NAME, COLUMN_PNR, pnr);

    }

    /**
     * Get all bilet pnr numbers by id desc order
     */
    public static List<String> getAllBiletPnrNos(Context context) {
        // Newest codes come first, because getAllDatas orders by id descending.
        return DataBaseHelper.getAllDatas(context, TABLE_NAME, COLUMN_PNR);
    }


    public BiletPnrNo() {
    }

    public BiletPnrNo(int id, String pnr) {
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
