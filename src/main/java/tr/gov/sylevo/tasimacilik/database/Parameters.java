/*
 * A name/value store in the "dataString" table, where each row pairs a name, such as one of the
 * NAME_ or TOKEN constants, with a text value. insertDataString works as an upsert: it counts rows
 * with the name, then updates or inserts through DataBaseHelper. getParameterByName reads the
 * value back, and deleteColumnRow removes it. The instance fields and their accessors form a plain
 * holder that the static methods do not use.
 */
package tr.gov.sylevo.tasimacilik.database;

import android.content.ContentValues;
import android.content.Context;

public class Parameters {
    public static final String TABLE_NAME = "dataString";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DATA = "data";

    public static final String NAME_ISTASYON = "istasyonlarKey";
    public static final String NAME_NESNE = "nesnelerKey";
    public static final String NAME_TARIFE = "tarifelerKey";
    public static final String NAME_EKHIZMET = "ek_hizmetlerKey";
    public static final String NAME_PARAMSDEGER = "paramDegersKey";
    public static final String NAME_TARIFE_YUKLE = "tarifelerKeyYUKLE";

    public static final String NAME_USER = "user";
    public static final String NAME_MUSTER_NO = "musteriNo";
    public static final String TOKEN = "token";
    public static final String TOKEN_CEP = "token_cep";

    private int id;
    private String name;
    private String data;

    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NAME + " TEXT,"
                    + COLUMN_DATA + " TEXT"
                    + ")";


    public static void insertDataString(Context context, String name, String data) {
        // A count above zero updates every row with this name. A count of zero inserts a new row
        // through the generic insertPnrNo.
        if (DataBaseHelper.getRowCount(context, TABLE_NAME, COLUMN_NAME, name) > 0) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, name);
            values.put(COLUMN_DATA, data);
            DataBaseHelper.updateDataStringByName(context, TABLE_NAME, COLUMN_NAME, name, values);
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, name);
            values.put(COLUMN_DATA, data);
            DataBaseHelper.insertPnrNo(context, TABLE_NAME, values);
        }
    }

    /*
     * Deleting a parameter by name
     */
    public static void deleteColumnRow(Context context, String keyName) {
        // Removes every row stored under this name.
        DataBaseHelper.deleteColumnRow(context, TABLE_NAME, COLUMN_NAME, keyName);

    }


    public static String getParameterByName(Context context, String name) {
        // Returns "" when the name is not stored, so a stored empty string and a missing name give
        // the same result.
        String returnData = DataBaseHelper.getDataStringByName(context, TABLE_NAME, COLUMN_NAME, name, COLUMN_DATA);
        return returnData;
    }

    public Parameters() {
    }


    public Parameters(int id, String name, String data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
