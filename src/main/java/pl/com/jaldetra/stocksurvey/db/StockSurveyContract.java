/*
 * Defines the table and column names once, so the SQL built in SQLQueries and the cursor lookups
 * use the same strings.
 */
package pl.com.jaldetra.stocksurvey.db;

import android.provider.BaseColumns;

public final class StockSurveyContract {

    public StockSurveyContract() {
    }

    /**
     * Columns of the surveys table, with _ID ("_id") inherited from BaseColumns. valuation_id
     * holds the _id of a row in valuations.
     */
    public static abstract class SurveyEntry implements BaseColumns {
        public static final String TABLE_NAME = "surveys";
        public static final String COLUMN_NAME_SPECIES = "species";
        public static final String COLUMN_NAME_ASSORTMENT = "assortment";
        public static final String COLUMN_NAME_DIAMETER_1 = "diameter_1";
        public static final String COLUMN_NAME_DIAMETER_2 = "diameter_2";
        public static final String COLUMN_NAME_HEIGHT = "height";
        public static final String COLUMN_NAME_STAND_FLOOR = "stand_floor";
        public static final String COLUMN_NAME_VALUATION_ID = "valuation_id";

    }

    /**
     * Columns of the valuations table. stand_floor has the same name as the survey column but
     * lives in a separate table, so the two never clash in single-table queries.
     */
    public static abstract class ValuationEntry implements BaseColumns {
        public static final String TABLE_NAME = "valuations";

        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_CUT_TYPE = "cut_type";
        public static final String COLUMN_NAME_STAND_FLOOR = "stand_floor";
    }

}
