/*
 * Stores application records (identity number, tracking number, konu, adres) in the "basvurular"
 * SQLite table and reads them back. Writes are upserts: insertBasvuru first asks isBasvuruSaved
 * whether a row with the same identity and tracking pair exists, then updates that row or inserts
 * a new one. Each public method builds its own DataBaseHelper and closes the database before
 * returning, so no connection is kept between calls. getAllBasvurular rebuilds a Basvuru object
 * from every row, highest tracking number first.
 */
package tr.gov.sylevo.tasimacilik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tr.gov.sylevo.tasimacilik.model.Basvuru;

public class BasvuruDB {
    public static String TABLE_NAME = "basvurular";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_identity = "identityNumber";
    private static final String COLUMN_tracking = "trackingNumber";
    private static final String COLUMN_konu = "konu";
    private static final String COLUMN_adres = "adres";

    /**
     * DataBaseHelper.onCreate and onUpgrade both run this statement. IF NOT EXISTS lets it run
     * again on an existing database without error. getAllBasvurular never reads the id column
     * back.
     */
    static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + BasvuruDB.TABLE_NAME
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_identity + " TEXT,"
            + COLUMN_tracking + " TEXT,"
            + COLUMN_konu + " TEXT,"
            + COLUMN_adres + " TEXT"
            + ")";


    /**
     * The result means different things in the two branches. It is the count of updated rows when
     * the identity/tracking pair already exists, and the new row id (or -1 on failure) when a row
     * is inserted.
     */
    public static long insertBasvuru(Context context, Basvuru basvuru) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_identity, basvuru.getIdentity());
        values.put(COLUMN_tracking, basvuru.getTracking());
        values.put(COLUMN_konu, basvuru.getKonu());
        values.put(COLUMN_adres, basvuru.getAdres());

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long id = -1;

        // The existence check and the update share the same selection and arguments, so the update
        // rewrites every row the check found.
        String selectString = COLUMN_identity + " = ? and " + COLUMN_tracking + " = ?";
        String[] extArgs = {String.valueOf(basvuru.getIdentity()), String.valueOf(basvuru.getTracking())};

        if (isBasvuruSaved(context, selectString, extArgs)) {
            id = db.update(TABLE_NAME, values, selectString, extArgs);
        } else {
            id = db.insert(TABLE_NAME, null, values);
        }

        db.close(); // Closing database connection
        return id;
    }


    /**
     * Upserts the records in list order, and each one opens and closes its own connection. When
     * two records share an identity/tracking pair, the later one's values win. The per-record
     * results are discarded.
     */
    public static void insertBasvurular(Context context, List<Basvuru> basvurular) {
        for (Basvuru basvuru : basvurular) {
            insertBasvuru(context, basvuru);
        }
    }


    /*
     * Deleting a basvuru
     */
    public static long deleteKisi(Context context, Basvuru basvuru) {
        // Matches on the same identity/tracking pair that insertBasvuru uses as the record key.
        String selectString = COLUMN_identity + " = ? and " + COLUMN_tracking + " = ?";
        String[] extArgs = {String.valueOf(basvuru.getIdentity()), String.valueOf(basvuru.getTracking())};

        return deleteKisi(context, selectString, extArgs);
    }

    /*
     * Deleting basvuru rows by selection
     */
    private static long deleteKisi(Context context, String selection, String[] args) {
        // Returns db.delete's count of removed rows, which is 0 when nothing matched.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        // get writable database
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        // delete basvuru by selection query
        long returnId = db.delete(TABLE_NAME, selection, args);

        db.close();
        return returnId;
    }


    /*
     * Checking basvuru already exists on database
     */
    private static boolean isBasvuruSaved(Context context, String selectString, String[] selectArgs) {
        // Only the id column is fetched because only the row count matters. Any count above zero,
        // duplicates included, gives true.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        // get readable database
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        boolean duplicate = false;

        // check rows by giving identity and tracking number
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID}, selectString, selectArgs, null, null, null);
        if (cursor.getCount() > 0) {
            duplicate = true;
        }
        cursor.close();
        db.close();
        return duplicate;
    }

    /**
     * Get all basvuru by tracking number desc order
     */
    public static List<Basvuru> getAllBasvurular(Context context) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        List<Basvuru> basvuruList = new ArrayList<Basvuru>();
        // Tracking numbers are TEXT, so they sort as strings. In descending order "9" comes before
        // "10", because '9' is greater than '1'.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_tracking + " DESC";

        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                Basvuru basvuru = new Basvuru();

                // Columns are looked up by name from SELECT *, so their physical order in the
                // table does not matter.
                basvuru.setIdentity(cursor.getString(cursor.getColumnIndex(COLUMN_identity)));
                basvuru.setTracking(cursor.getString(cursor.getColumnIndex(COLUMN_tracking)));
                basvuru.setKonu(cursor.getString(cursor.getColumnIndex(COLUMN_konu)));
                basvuru.setAdres(cursor.getString(cursor.getColumnIndex(COLUMN_adres)));
                // adding basvuru to list
                basvuruList.add(basvuru);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        // return basvuru list
        return basvuruList;
    }
}
