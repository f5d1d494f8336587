/*
 * Four distinct request codes, 100 to 103, for the config, valuation, survey and export screens.
 */
package pl.com.jaldetra.stocksurvey.activity.utils;

public class ActivityResults {

    public static final int ACTIVITY_RESULT_CONFIG = 100;
    public static final int ACTIVITY_RESULT_VALUATION = 101;
    public static final int ACTIVITY_RESULT_SURVEY = 102;
    public static final int ACTIVITY_RESULT_EXPORT = 103;

}
