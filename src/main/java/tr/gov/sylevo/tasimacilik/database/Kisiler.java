/*
 * Stores passengers in the "passangers" table: name, surname, birth date, an isTC flag, tcNO or
 * passport number, phone and email. The isTC flag chooses the key. It is tcNO when the flag is
 * true and passaportNo otherwise, and insertYolcu and deleteKisi both follow this rule.
 * insertYolcu updates the rows matching that key or inserts a new one. getAllYolcular turns every
 * row back into a Yolcu, and each method opens and closes its own helper.
 */
package tr.gov.sylevo.tasimacilik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tr.gov.sylevo.tasimacilik.model.Yolcu;

public class Kisiler {
    public static String TABLE_NAME = "passangers";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_adi = "adi";
    private static final String COLUMN_soyAdi = "soyAdi";
    private static final String COLUMN_dogumTarihi = "dogumTarihi";
    private static final String COLUMN_isTC = "isTC";
    private static final String COLUMN_tcNo = "tcNO";
    private static final String COLUMN_passaportNo = "passaportNo";
    private static final String COLUMN_cepTel = "cepTel";
    private static final String COLUMN_posta = "posta";

    /**
     * New databases get dogumTarihi from this statement. Older ones get it from
     * DataBaseHelper.onUpgrade.
     */
    static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Kisiler.TABLE_NAME
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_adi + " TEXT,"
            + COLUMN_soyAdi + " TEXT,"
            + COLUMN_dogumTarihi + " TEXT,"
            + COLUMN_isTC + " BOOLEAN,"
            + COLUMN_tcNo + " TEXT,"
            + COLUMN_passaportNo + " TEXT,"
            + COLUMN_cepTel + " TEXT,"
            + COLUMN_posta + " TEXT"
            + ")";


    public static long insertYolcu(Context context, Yolcu yolcu) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_adi, yolcu.getAd());
        values.put(COLUMN_soyAdi, yolcu.getSoyad());
        values.put(COLUMN_dogumTarihi, yolcu.getDogumTarihi());
        // The boolean is stored as the integer 1 or 0, which getAllYolcular reads back with
        // getInt.
        values.put(COLUMN_isTC, yolcu.isTC());
        values.put(COLUMN_tcNo, yolcu.getTckn());
        values.put(COLUMN_passaportNo, yolcu.getPasaportNo());
        values.put(COLUMN_cepTel, yolcu.getCepTel());
        values.put(COLUMN_posta, yolcu.getePosta());

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        // A passenger with isTC false is matched on passaportNo only, so their tcNO value plays no
        // part in the lookup.
        String kontrolColumn = COLUMN_tcNo;
        String kontrolData = yolcu.getTckn();
        if (!yolcu.isTC()) {
            kontrolColumn = COLUMN_passaportNo;
            kontrolData = yolcu.getPasaportNo();
        }

        long id = -1;

        // The result is the count of updated rows when the key already exists, and the new row id
        // (or -1) when a row is inserted.
        if (isYolcuSaved(context, kontrolColumn, kontrolData)) {
            // Rewrites every column of each row with this key, the isTC flag included.
            id = db.update(TABLE_NAME, values, kontrolColumn + " =?", new String[]{kontrolData});
        } else {
            id = db.insert(TABLE_NAME, null, values);
        }

        db.close(); // Closing database connection

        return id;
    }

    /**
     * Saves passengers one at a time in list order, each with its own connection. When two
     * passengers share a key, the later one's values remain.
     */
    public static void insertYolcular(Context context, List<Yolcu> yolcular) {
        for (Yolcu yolcu : yolcular) {
            insertYolcu(context, yolcu);
        }
    }

    /*
     * Deleting a kisi
     */
    public static long deleteKisi(Context context, Yolcu yolcu) {
        // Uses the same key rule as insertYolcu, so a passenger is deleted by the column they were
        // saved under.
        String kimlikColumn = COLUMN_tcNo;
        String kimlikNo = yolcu.getTckn();
        if (!yolcu.isTC()) {
            kimlikColumn = COLUMN_passaportNo;
            kimlikNo = yolcu.getPasaportNo();
        }

        return deleteKisi(context, kimlikColumn, kimlikNo);
    }

    /*
     * Deleting a kisi
     */
    private static long deleteKisi(Context context, String kimlikColumn, String kimlikNo) {
        // Returns the number of rows removed, which is 0 when the key is not stored.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        // get writable database
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        // delete kisi by selection query
        long returnId = db.delete(TABLE_NAME, kimlikColumn + " = ?", new String[]{String.valueOf(kimlikNo)});

        db.close();
        return returnId;
    }


    /*
     * Checking kisi already exists on database
     */
    private static boolean isYolcuSaved(Context context, String selectItem, String selectArgs) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        // get readable database
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        boolean duplicate = false;

        // check rows by giving passaport or TC no
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID}, selectItem + " =?", new String[]{selectArgs}, null, null, null);
        if (cursor.getCount() > 0) {
            duplicate = true;
        }
        cursor.close();
        db.close();
        return duplicate;
    }

    /**
     * Get all kisi by name desc order
     */
    public static List<Yolcu> getAllYolcular(Context context) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        List<Yolcu> yolcular = new ArrayList<Yolcu>();
        // First names are sorted as text in descending order, so names starting with "Z" come
        // before those starting with "A".
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_adi + " DESC";

        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                Yolcu yolcu = new Yolcu();

                yolcu.setAd(cursor.getString(cursor.getColumnIndex(COLUMN_adi)));
                yolcu.setSoyad(cursor.getString(cursor.getColumnIndex(COLUMN_soyAdi)));
                // When the column index is not above zero, or the stored value is null, the birth
                // date is set to "". Callers therefore get empty text rather than null for it.
                if (cursor.getColumnIndex(COLUMN_dogumTarihi) > 0){
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_dogumTarihi)) != null)
                        yolcu.setDogumTarihi(cursor.getString(cursor.getColumnIndex(COLUMN_dogumTarihi)));
                    else yolcu.setDogumTarihi("");
                }else yolcu.setDogumTarihi("");
                // Any nonzero integer in isTC reads as true.
                yolcu.setTC(cursor.getInt(cursor.getColumnIndex(COLUMN_isTC)) > 0 ? true : false);
                yolcu.setTckn(cursor.getString(cursor.getColumnIndex(COLUMN_tcNo)));
                yolcu.setPasaportNo(cursor.getString(cursor.getColumnIndex(COLUMN_passaportNo)));
                yolcu.setCepTel(cursor.getString(cursor.getColumnIndex(COLUMN_cepTel)));
                yolcu.setePosta(cursor.getString(cursor.getColumnIndex(COLUMN_posta)));
                // adding yolcu to list
                yolcular.add(yolcu);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        // return yolcu list
        return yolcular;
    }
}
