/*
 * Opens the app's SQLite database "eybis_db" and owns its schema, creating all five tables from
 * the CREATE_TABLE strings of the table classes. Its static methods are generic helpers that take
 * a table and column name. Each one builds a fresh helper, runs one query or write, and closes the
 * database. BiletPnrNo, RezervasyonPnrNo and Parameters do all their storage through these
 * helpers, while BasvuruDB and Kisiler also issue their own queries.
 */
package tr.gov.sylevo.tasimacilik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "eybis_db";
    /**
     * Raising this number makes Android call onUpgrade on devices that hold an older version.
     */
    private static final int DATABASE_VERSION = 12;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(BiletPnrNo.CREATE_TABLE);
        db.execSQL(RezervasyonPnrNo.CREATE_TABLE);
        db.execSQL(Parameters.CREATE_TABLE);
        db.execSQL(Kisiler.CREATE_TABLE);
        db.execSQL(BasvuruDB.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table statement uses IF NOT EXISTS. Re-running them only adds tables an older
        // database lacks and leaves existing rows untouched.
        if (newVersion > oldVersion) {
            db.execSQL(BiletPnrNo.CREATE_TABLE);
            db.execSQL(RezervasyonPnrNo.CREATE_TABLE);
            db.execSQL(Parameters.CREATE_TABLE);
            db.execSQL(Kisiler.CREATE_TABLE);
            db.execSQL(BasvuruDB.CREATE_TABLE);
        }

        if (newVersion > oldVersion) {
            // "passangers" is Kisiler's table. getColumnIndex returns -1 when the cursor has no
            // dogumTarihi column, and in that case the column is added so older tables match the
            // current CREATE_TABLE.
            Cursor cur = db.rawQuery("SELECT * FROM passangers", null);
            if (cur.getColumnIndex("dogumTarihi") < 0) {
                db.execSQL("ALTER TABLE " + Kisiler.TABLE_NAME + " ADD COLUMN dogumTarihi TEXT");
            }
            cur.close();
        }


    }

    /**
     * Counts by loading every row and reading the cursor's count. The context argument is not
     * used; this helper's own database is read.
     */
    public int getRowCount(Context context, String tableName) {
        String countQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int counter = cursor.getCount();
        cursor.close();
        return counter;
    }


    /**
     * Counts rows whose columnName equals data. The table must have an "id" column, which every
     * table created here has.
     */
    static int getRowCount(Context context, String tableName, String columnName, String data) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        int count = 0;

        // count rows matching the given column value
        Cursor cursor = db.query(tableName,
                new String[]{"id"},
                "" + columnName + " =?",
                new String[]{data},
                null, null, null);

        count = cursor.getCount();

        cursor.close();
        db.close();
        return count;
    }


    // Inserting new row to given table
    static long insertPnrNo(Context context, String tableName, ContentValues values) {
        // Despite its name, this is a generic single-row insert that Parameters also uses. It
        // returns the new row id, or -1 if SQLite rejects the row.
        long id = -1;
        SQLiteDatabase db;

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        db = dataBaseHelper.getWritableDatabase();
        id = db.insert(tableName, null, values);
        db.close();
        return id;
    }

    // Always updates the parameters table, whatever table name is given
    static long updateDataStringByName(Context context, String tableName, String columnName, String name, ContentValues values) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        // Returns the number of rows updated, which is every row whose columnName equals name.
        int updatedRows = db.update(Parameters.TABLE_NAME, values, "" + columnName + " = ?",
                new String[]{String.valueOf(name)});

        db.close();
        return updatedRows;
    }


    /**
     * Get all values of a column desc order from database by giving table name and column name
     */
    static List<String> getAllDatas(Context context, String tableName, String columnName) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        List<String> datas = new ArrayList<String>();
        // Ordering by id descending puts the most recently inserted rows first. columnName must
        // exist in the table for getColumnIndex to find it.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY id DESC";
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                // adding value to list
                datas.add(cursor.getString(cursor.getColumnIndex(columnName)));
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        // return value list
        return datas;
    }

    /*
     * Deleting rows by giving column value
     */
    static void deleteColumnRow(Context context, String tableName, String columnName, String data) {
        // Removes every matching row, not just the first.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        // get writable database
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        // delete rows by given column value
        db.delete(tableName, "" + columnName + " = ?", new String[]{String.valueOf(data)});
        db.close();
    }


    /*
     * Deleting all rows of a table by giving its name
     */
    public static void deleteTable(Context context, String tableName) {
        // Empties the table with a DELETE; the table and its schema remain.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        // get writable database
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        // delete all rows of given table
        db.execSQL("delete from " + tableName);
        db.close();
    }


    /**
     * Returns returnColumn from the first row whose columnName equals data, or "" when nothing
     * matches.
     */
    static String getDataStringByName(Context context, String tableName, String columnName, String data, String returnColumn) {

        String returnData = "";
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        // check rows by giving name
        Cursor cursor = db.query(tableName,
                new String[]{"id", returnColumn},
                "" + columnName + " = ?",
                new String[]{String.valueOf(data)},
                null, null, null, null);

        // On an empty result moveToFirst fails, so isFirst is false and the "" default is
        // returned.
        if (cursor != null)
            cursor.moveToFirst();
        if (cursor.isFirst()) {
            returnData = cursor.getString(cursor.getColumnIndex(returnColumn));
        }

        cursor.close();
        db.close();
        return returnData;
    }

}
