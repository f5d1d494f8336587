/*
 * Builds the SQLite schema statements for the surveys and valuations tables, and maps rows of
 * those tables to and from Survey and Valuation objects. Each read method runs a query and walks
 * the cursor from its first row. It parses each row into a new object, closes the cursor and
 * returns the list, which is empty when no rows match. Writes go through ContentValues: SQLite
 * assigns the row _id on insert, and the _id is the WHERE argument on update and delete. Surveys
 * point at their valuation through valuation_id, and that link drives the editable flag, the
 * cascade in deleteValuation and the join in getAllSurveys.
 */
package pl.com.jaldetra.stocksurvey.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.StockSurveyContract.SurveyEntry;
import pl.com.jaldetra.stocksurvey.db.StockSurveyContract.ValuationEntry;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;

public final class SQLQueries {

    /**
     * Each type fragment starts with a space so it can be appended straight after a column name;
     * for example "height" + REAL_TYPE gives "height REAL".
     */
    public static final String INT_TYPE = " INTEGER";
    public static final String TEXT_TYPE = " TEXT";
    public static final String REAL_TYPE = " REAL";
    public static final String COMMA_SEP = ",";
    /**
     * Appended to a column name, this forms a parameterized WHERE clause such as "_id=?". The
     * value itself is passed separately in a selectionArgs array.
     */
    public static final String EQUALS = "=?";
    public static final String PRIMARY_KEY = " PRIMARY KEY";

    /**
     * _id is declared INTEGER PRIMARY KEY, so SQLite assigns it when putSurvey and putValuation
     * leave it out. valuation_id carries no foreign-key constraint, so the link to valuations is
     * kept only by the methods below.
     */
    public static final String SQL_CREATE_SURVEYS =
            "CREATE TABLE " + SurveyEntry.TABLE_NAME + " (" +
                    SurveyEntry._ID + INT_TYPE + PRIMARY_KEY + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_VALUATION_ID + INT_TYPE + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_SPECIES + TEXT_TYPE + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_ASSORTMENT + TEXT_TYPE + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_DIAMETER_1 + REAL_TYPE + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_DIAMETER_2 + REAL_TYPE + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_HEIGHT + REAL_TYPE + COMMA_SEP +
                    SurveyEntry.COLUMN_NAME_STAND_FLOOR + INT_TYPE + ")";

    public static final String SQL_CREATE_VALUATIONS =
            "CREATE TABLE " + ValuationEntry.TABLE_NAME + " (" +
                    ValuationEntry._ID + INT_TYPE + PRIMARY_KEY + COMMA_SEP +
                    ValuationEntry.COLUMN_NAME_ADDRESS + TEXT_TYPE + COMMA_SEP +
                    ValuationEntry.COLUMN_NAME_CUT_TYPE + TEXT_TYPE + COMMA_SEP +
                    ValuationEntry.COLUMN_NAME_STAND_FLOOR + INT_TYPE + ")";

    /**
     * IF EXISTS lets onUpgrade run these statements even when a table is absent.
     */
    public static final String SQL_DELETE_SURVEYS =
            "DROP TABLE IF EXISTS " + SurveyEntry.TABLE_NAME;
    public static final String SQL_DELETE_VALUATIONS =
            "DROP TABLE IF EXISTS " + ValuationEntry.TABLE_NAME;

    /**
     * Returns every valuation row in whatever order SQLite yields, since no ORDER BY is passed.
     * parseValuation also runs one count query on surveys for each row, so n valuations cost n+1
     * queries.
     */
    public static ArrayList<Valuation> getValuations(SQLiteDatabase db) {
        ArrayList<Valuation> results = new ArrayList<>();
        String[] projection = new String[]{
                ValuationEntry._ID,
                ValuationEntry.COLUMN_NAME_ADDRESS,
                ValuationEntry.COLUMN_NAME_CUT_TYPE,
                ValuationEntry.COLUMN_NAME_STAND_FLOOR
        };

        Cursor c = db.query(
                ValuationEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );

        // moveToFirst returns false on an empty table, which leaves the list empty. Otherwise the
        // first row is parsed here, and moveToNext then advances through the rest.
        if (c.moveToFirst()) {
            results.add(parseValuation(c, db));
            while (c.moveToNext()) {
                results.add(parseValuation(c, db));
            }
        }
        c.close();
        return results;
    }

    /**
     * Looks each column up by name with getColumnIndex, so the projection in getValuations must
     * contain all four columns. The db handle is needed only for the survey count.
     */
    private static Valuation parseValuation(Cursor c, SQLiteDatabase db) {
        Valuation valuation = new Valuation();
        valuation.setId(c.getInt(c.getColumnIndex(ValuationEntry._ID)));
        valuation.setAddress(c.getString(c.getColumnIndex(ValuationEntry.COLUMN_NAME_ADDRESS)));
        valuation.setCutType(c.getString(c.getColumnIndex(ValuationEntry.COLUMN_NAME_CUT_TYPE)));
        valuation.setStandFloor(c.getInt(c.getColumnIndex(ValuationEntry.COLUMN_NAME_STAND_FLOOR)));
        // A valuation stays editable only while it has no surveys
        String selection = SurveyEntry.COLUMN_NAME_VALUATION_ID + EQUALS;
        String[] selectionArgs = {String.valueOf(valuation.getId())};
        // queryNumEntries counts the surveys whose valuation_id equals this id. For example, a
        // valuation with id 7 and two linked surveys gives a count of 2, so editable is false.
        valuation.setEditable(DatabaseUtils.queryNumEntries(db, SurveyEntry.TABLE_NAME, selection, selectionArgs) == 0);
        return valuation;
    }

    /**
     * Leaves _id out so SQLite assigns a new row id, and the id on the passed object is neither
     * read nor updated. The editable flag is not stored, because it is derived on each read.
     */
    public static void putValuation(Valuation valuation, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ValuationEntry.COLUMN_NAME_ADDRESS, valuation.getAddress());
        values.put(ValuationEntry.COLUMN_NAME_CUT_TYPE, valuation.getCutType());
        values.put(ValuationEntry.COLUMN_NAME_STAND_FLOOR, valuation.getStandFloor());
        db.insert(ValuationEntry.TABLE_NAME, null, values);
    }

    /**
     * Removes the valuation and then every survey whose valuation_id matches. Both WHERE clauses
     * take the same id, so the same selectionArgs array serves both deletes.
     */
    public static void deleteValuation(long valuationId, SQLiteDatabase db) {
        String selection = ValuationEntry._ID + EQUALS;
        String[] selectionArgs = {String.valueOf(valuationId)};
        db.delete(ValuationEntry.TABLE_NAME, selection, selectionArgs);

        selection = SurveyEntry.COLUMN_NAME_VALUATION_ID + EQUALS;
        db.delete(SurveyEntry.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Overwrites the address, cut type and stand floor of the row whose _id equals
     * valuation.getId(). An id that matches no row updates nothing.
     */
    public static void updateValuation(Valuation valuation, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ValuationEntry.COLUMN_NAME_ADDRESS, valuation.getAddress());
        values.put(ValuationEntry.COLUMN_NAME_CUT_TYPE, valuation.getCutType());
        values.put(ValuationEntry.COLUMN_NAME_STAND_FLOOR, valuation.getStandFloor());

        String selection = ValuationEntry._ID + EQUALS;
        String[] selectionArgs = {String.valueOf(valuation.getId())};
        db.update(ValuationEntry.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Returns the surveys of one valuation, filtered on valuation_id; an unknown id yields an
     * empty list. cut_type is not a column of surveys, so these Survey objects keep cutType at 0.
     */
    public static ArrayList<Survey> getSurveys(long valuationId, SQLiteDatabase db) {
        ArrayList<Survey> results = new ArrayList<>();
        String[] projection = {
                SurveyEntry._ID,
                SurveyEntry.COLUMN_NAME_ASSORTMENT,
                SurveyEntry.COLUMN_NAME_DIAMETER_1,
                SurveyEntry.COLUMN_NAME_DIAMETER_2,
                SurveyEntry.COLUMN_NAME_HEIGHT,
                SurveyEntry.COLUMN_NAME_SPECIES,
                SurveyEntry.COLUMN_NAME_STAND_FLOOR,
                SurveyEntry.COLUMN_NAME_VALUATION_ID
        };

        String selection = SurveyEntry.COLUMN_NAME_VALUATION_ID + EQUALS;
        String[] selectionArgs = {String.valueOf(valuationId)};
        Cursor c = db.query(
                SurveyEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        if (c.moveToFirst()) {
            results.add(parseSurvey(c));
            while (c.moveToNext()) {
                results.add(parseSurvey(c));
            }
        }
        c.close();
        return results;
    }

    /**
     * Returns surveys across all valuations, each joined to its valuation so that cut_type can be
     * read. The INNER JOIN drops surveys whose valuation_id matches no valuation row. The selected
     * columns keep their bare names, so parseSurvey finds them through the same constants. v._id
     * is not selected, which leaves s._id as the only _id column.
     */
    public static ArrayList<Survey> getAllSurveys(Context context, SQLiteDatabase db) {
        ArrayList<Survey> results = new ArrayList<>();
        String sql = "SELECT " +
                "s." + SurveyEntry._ID + " ," +
                "s." + SurveyEntry.COLUMN_NAME_ASSORTMENT + " ," +
                "s." + SurveyEntry.COLUMN_NAME_DIAMETER_1 + " ," +
                "s." + SurveyEntry.COLUMN_NAME_DIAMETER_2 + " ," +
                "s." + SurveyEntry.COLUMN_NAME_HEIGHT + " ," +
                "s." + SurveyEntry.COLUMN_NAME_SPECIES + " ," +
                "s." + SurveyEntry.COLUMN_NAME_STAND_FLOOR + " ," +
                "s." + SurveyEntry.COLUMN_NAME_VALUATION_ID + " ," +
                "v." + ValuationEntry.COLUMN_NAME_CUT_TYPE + " " +
                "FROM " + SurveyEntry.TABLE_NAME + " s " +
                "INNER JOIN " + ValuationEntry.TABLE_NAME + " v " +
                "ON s." + SurveyEntry.COLUMN_NAME_VALUATION_ID + " = " +
                "v." + ValuationEntry._ID;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            results.add(parseSurvey(c, context));
            while (c.moveToNext()) {
                results.add(parseSurvey(c, context));
            }
        }
        c.close();
        return results;
    }

    /**
     * Builds a Survey from the current cursor row, looking each column up by name; cutType is left
     * at its default of 0.
     */
    private static Survey parseSurvey(Cursor c) {
        Survey survey = new Survey();
        survey.setId(c.getInt(c.getColumnIndex(SurveyEntry._ID)));
        survey.setAssortment(c.getString(c.getColumnIndex(SurveyEntry.COLUMN_NAME_ASSORTMENT)));
        survey.setDiameter1(c.getFloat(c.getColumnIndex(SurveyEntry.COLUMN_NAME_DIAMETER_1)));
        survey.setDiameter2(c.getFloat(c.getColumnIndex(SurveyEntry.COLUMN_NAME_DIAMETER_2)));
        survey.setHeight(c.getFloat(c.getColumnIndex(SurveyEntry.COLUMN_NAME_HEIGHT)));
        survey.setSpecies(c.getString(c.getColumnIndex(SurveyEntry.COLUMN_NAME_SPECIES)));
        survey.setStandFloor(c.getInt(c.getColumnIndex(SurveyEntry.COLUMN_NAME_STAND_FLOOR)));
        survey.setValuationId(c.getInt(c.getColumnIndex(SurveyEntry.COLUMN_NAME_VALUATION_ID)));
        return survey;
    }

    /**
     * Uses the same field mapping as parseSurvey(Cursor) plus the cut type. It needs a cursor that
     * carries the joined cut_type column, as getAllSurveys produces.
     */
    private static Survey parseSurvey(Cursor c, Context context) {
        Survey survey = new Survey();
        survey.setId(c.getInt(c.getColumnIndex(SurveyEntry._ID)));
        survey.setAssortment(c.getString(c.getColumnIndex(SurveyEntry.COLUMN_NAME_ASSORTMENT)));
        survey.setDiameter1(c.getFloat(c.getColumnIndex(SurveyEntry.COLUMN_NAME_DIAMETER_1)));
        survey.setDiameter2(c.getFloat(c.getColumnIndex(SurveyEntry.COLUMN_NAME_DIAMETER_2)));
        survey.setHeight(c.getFloat(c.getColumnIndex(SurveyEntry.COLUMN_NAME_HEIGHT)));
        survey.setSpecies(c.getString(c.getColumnIndex(SurveyEntry.COLUMN_NAME_SPECIES)));
        survey.setStandFloor(c.getInt(c.getColumnIndex(SurveyEntry.COLUMN_NAME_STAND_FLOOR)));
        survey.setValuationId(c.getInt(c.getColumnIndex(SurveyEntry.COLUMN_NAME_VALUATION_ID)));
        // Map the valuation's cut type text to a numeric code
        String cutType = c.getString(c.getColumnIndex(ValuationEntry.COLUMN_NAME_CUT_TYPE));
        // The stored text is compared with the string resource cut_type_1 from the given context.
        // An exact match gives 10, and any other value gives 20.
        if (cutType.equals(context.getString(R.string.cut_type_1))) {
            survey.setCutType(10);
        } else {
            survey.setCutType(20);
        }
        return survey;
    }

    /**
     * Inserts a new survey row with all measured fields and its valuation link. SQLite assigns
     * _id, and cutType is not stored.
     */
    public static void putSurvey(Survey survey, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(SurveyEntry.COLUMN_NAME_SPECIES, survey.getSpecies());
        values.put(SurveyEntry.COLUMN_NAME_ASSORTMENT, survey.getAssortment());
        values.put(SurveyEntry.COLUMN_NAME_DIAMETER_1, survey.getDiameter1());
        values.put(SurveyEntry.COLUMN_NAME_DIAMETER_2, survey.getDiameter2());
        values.put(SurveyEntry.COLUMN_NAME_HEIGHT, survey.getHeight());
        values.put(SurveyEntry.COLUMN_NAME_STAND_FLOOR, survey.getStandFloor());
        values.put(SurveyEntry.COLUMN_NAME_VALUATION_ID, survey.getValuationId());
        db.insert(SurveyEntry.TABLE_NAME, null, values);
    }

    /**
     * Deletes only the survey with this _id and leaves its valuation in place. Once no surveys
     * remain for that valuation, it reads back as editable.
     */
    public static void deleteSurvey(long surveyId, SQLiteDatabase db) {
        String selection = SurveyEntry._ID + EQUALS;
        String[] selectionArgs = {String.valueOf(surveyId)};
        db.delete(SurveyEntry.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Rewrites every stored column of the survey whose _id equals survey.getId(), including
     * valuation_id, so an update can move a survey to another valuation.
     */
    public static void updateSurvey(Survey survey, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(SurveyEntry.COLUMN_NAME_SPECIES, survey.getSpecies());
        values.put(SurveyEntry.COLUMN_NAME_ASSORTMENT, survey.getAssortment());
        values.put(SurveyEntry.COLUMN_NAME_DIAMETER_1, survey.getDiameter1());
        values.put(SurveyEntry.COLUMN_NAME_DIAMETER_2, survey.getDiameter2());
        values.put(SurveyEntry.COLUMN_NAME_HEIGHT, survey.getHeight());
        values.put(SurveyEntry.COLUMN_NAME_STAND_FLOOR, survey.getStandFloor());
        values.put(SurveyEntry.COLUMN_NAME_VALUATION_ID, survey.getValuationId());

        String selection = SurveyEntry._ID + EQUALS;
        String[] selectionArgs = {String.valueOf(survey.getId())};

        db.update(SurveyEntry.TABLE_NAME, values, selection, selectionArgs);
    }

}
