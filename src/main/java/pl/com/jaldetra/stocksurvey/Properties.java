/*
 * Keeps the app's settings in one private SharedPreferences file, reached through a static
 * instance that initialize creates. Public static getters and setters call typed private read and
 * save helpers. Until initialize runs, each setter does nothing and each getter returns its
 * default: 0, an empty string, or a resource array. The species and assortment lists are stored as
 * one comma-joined string and split again on reading, and the built-in string arrays serve as the
 * fallback.
 */
package pl.com.jaldetra.stocksurvey;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

public class Properties {

    /**
     * Set only by initialize. While it is null, setters are ignored and getters return their
     * defaults.
     */
    private static Properties instance;
    private static final String LAST_VALUATION_ID = "LAST_VALUATION_ID";
    private static final String SPECIES = "SPECIES";
    private static final String ASSORTMENTS = "ASSORTMENTS";
    private static final String UNIT = "UNIT";
    private static final String MAC_ADDRESS = "MAC_ADDRESS";
    private static final String SETTINGS = "SETTINGS";
    private static final String CONFIRMATION = "CONFIRMATION";
    private SharedPreferences preferences;

    /**
     * Called from App.onCreate. A second call replaces the instance but opens the same file named
     * SETTINGS.
     */
    public static void initialize(Context context) {
        instance = new Properties();
        instance.preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    private int readIntegerSetting(String preference, int defaultValue) {
        return preferences.getInt(preference, defaultValue);
    }

    private void saveIntegerSetting(String preference, int value) {
        // apply changes the in-memory value at once and writes to disk later without blocking, so
        // a read right after a save already sees the new value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preference, value);
        editor.apply();
    }

    private String readStringSetting(String preference, String defaultValue) {
        return preferences.getString(preference, defaultValue);
    }

    private void saveStringSetting(String preference, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preference, value);
        editor.apply();
    }

    private boolean readBooleanSetting(String preference, boolean defaultValue) {
        return preferences.getBoolean(preference, defaultValue);
    }

    private void saveBooleanSetting(String preference, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preference, value);
        editor.apply();
    }

    public static void setLastValuationId(int lastValuationId) {
        if (instance != null)
            instance.saveIntegerSetting(LAST_VALUATION_ID, lastValuationId);
    }

    public static int getLastValuationId() {
        // Returns 0 both when nothing has been saved and when initialize has not run.
        return instance != null ? instance.readIntegerSetting(LAST_VALUATION_ID, 0) : 0;
    }

    public static void setUnit(String unit) {
        if (instance != null)
            instance.saveStringSetting(UNIT, unit);
    }

    public static String getUnit() {
        // An empty string means no unit has been chosen or the settings are not ready.
        return instance != null ? instance.readStringSetting(UNIT, "") : "";
    }

    public static void setMacAddress(String macAddress) {
        if (instance != null)
            instance.saveStringSetting(MAC_ADDRESS, macAddress);
    }

    public static String getMacAddress() {
        // Empty when no device address has been saved.
        return instance != null ? instance.readStringSetting(MAC_ADDRESS, "") : "";
    }

    public static void setSpeciesList(String[] species) {
        if (instance != null) {
            // The items are joined with commas, so ["Pine","Oak"] is stored as "Pine,Oak". An item
            // that itself holds a comma comes back as two items. An empty array stores "", which
            // reads back as unset.
            String speciesString = StringUtils.join(species, ',');
            instance.saveStringSetting(SPECIES, speciesString);
        }
    }

    public static String[] getSpeciesList(Context context) {
        String[] ss;
        if (instance != null) {
            final String speciesString = instance.readStringSetting(SPECIES, "");
            // An unset value is treated as absent, so the resource array is returned. A stored
            // one-item list counts: "Pine" gives ["Pine"].
            ss = speciesString.split(",");
            if (!speciesString.isEmpty())
                return ss;
        }
        // Reached when initialize has not run or when the stored string is empty.
        ss = context.getResources().getStringArray(R.array.species_array);
        return ss;
    }

    public static void setAssortmentsList(String[] assortments) {
        if (instance != null) {
            // Same comma-joined storage as species, so the same splitting rule applies on reading.
            String assortmentsString = StringUtils.join(assortments, ',');
            instance.saveStringSetting(ASSORTMENTS, assortmentsString);
        }
    }

    public static String[] getAssortmentsList(Context context) {
        String[] ss;
        if (instance != null) {
            final String assortmentsString = instance.readStringSetting(ASSORTMENTS, "");
            // Same rule as species: any stored list is used, and only an unset value gives the
            // resource array.
            ss = assortmentsString.split(",");
            if (!assortmentsString.isEmpty())
                return ss;
        }
        // Fallback used when not initialized or when nothing is stored.
        ss = context.getResources().getStringArray(R.array.assortment_array);
        return ss;
    }
}
