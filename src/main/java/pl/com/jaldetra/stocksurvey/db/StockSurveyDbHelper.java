/*
 * Opens StockSurvey.db through SQLiteOpenHelper, which calls onCreate when the database is first
 * created and onUpgrade when the stored version is below DATABASE_VERSION. Both callbacks build
 * the schema from the statements in SQLQueries.
 */
package pl.com.jaldetra.stocksurvey.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static pl.com.jaldetra.stocksurvey.db.SQLQueries.SQL_CREATE_SURVEYS;
import static pl.com.jaldetra.stocksurvey.db.SQLQueries.SQL_CREATE_VALUATIONS;
import static pl.com.jaldetra.stocksurvey.db.SQLQueries.SQL_DELETE_SURVEYS;
import static pl.com.jaldetra.stocksurvey.db.SQLQueries.SQL_DELETE_VALUATIONS;

public class StockSurveyDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing databases, which discards all stored
     * surveys and valuations.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "StockSurvey.db";

    public StockSurveyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SURVEYS);
        db.execSQL(SQL_CREATE_VALUATIONS);
    }

    /**
     * ------------------UWAGA!---------------
     * Jeśli zmieniamy strukturę tabel należy
     * modyfikować także SQLQueries!!!
     * ---------------------------------------
     */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and recreated empty whatever oldVersion and newVersion are, so
        // no rows survive an upgrade.
        db.execSQL(SQL_DELETE_SURVEYS);
        db.execSQL(SQL_DELETE_VALUATIONS);
        onCreate(db);
    }
}
