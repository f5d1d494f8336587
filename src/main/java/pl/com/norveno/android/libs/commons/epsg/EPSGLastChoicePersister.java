/*
 * Keeps two separate most-recent-first lists of up to three EPSG codes in private
 * SharedPreferences, one under a map key and one under an all key. Each list is stored as a single
 * "#"-joined string. The public ForMap and ForAll methods only choose the key and delegate to
 * shared private readers and one writer, so both lists follow the same rules. Writing reads the
 * list for that key, puts the new code first without duplicates, trims it to the limit and saves
 * it.
 */
package pl.com.norveno.android.libs.commons.epsg;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class EPSGLastChoicePersister {

    /**
     * This preference file name differs from the one the encoding persister uses, so the two
     * stores never share keys.
     */
    private static final String PKG_NAME = "pl.com.norveno.android.epsg";
    private static final String LAST_PICKED_CODES_MAP_KEY = "lastPickedCodesMap";
    private static final String LAST_PICKED_CODES_ALL_KEY = "lastPickedCodesAll";

    private static final String SEPARATOR = "#";

    private static final int MAX_LAST_CHOICES = 3;

    public static List<String> getLastPickedEPSGCodesForMap(Context context) {
        return getLastPickedEPSGCodes(context, LAST_PICKED_CODES_MAP_KEY);
    }

    public static List<String> getLastPickedEPSGCodesForAll(Context context) {
        return getLastPickedEPSGCodes(context, LAST_PICKED_CODES_ALL_KEY);
    }

    /**
     * Yields null when nothing is stored under the key, or when the stored string is empty.
     */
    private static List<String> getLastPickedEPSGCodes(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PKG_NAME,
                context.MODE_PRIVATE
        );
        String lastPickedEpsgsStr = sharedPreferences.getString(key, null);
        return  parseCodes(lastPickedEpsgsStr);
    }

    public static String getLastPickedEPSGCodeForMap(Context context) {
        return getLastPickedEPSGCode(context, LAST_PICKED_CODES_MAP_KEY);
    }

    public static String getLastPickedEPSGCodeForAll(Context context) {
        return getLastPickedEPSGCode(context, LAST_PICKED_CODES_ALL_KEY);
    }

    private static String getLastPickedEPSGCode(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PKG_NAME,
                context.MODE_PRIVATE
        );
        String lastPickedEPSGsStr = sharedPreferences.getString(key, null);
        List<String> lastPickedEpsgs = parseCodes(lastPickedEPSGsStr);
        // Index 0 is the most recent pick, because every write prepends.
        if (lastPickedEpsgs != null && !lastPickedEpsgs.isEmpty()) {
            return lastPickedEpsgs.get(0);
        } else {
            return null;
        }
    }

    public static void setLastPickedCodeForMap(Context context, String code) {
        setLastPickedCode(context, code, LAST_PICKED_CODES_MAP_KEY);
    }

    public static void setLastPickedCodeForAll(Context context, String code) {
        setLastPickedCode(context, code, LAST_PICKED_CODES_ALL_KEY);
    }

    private static void setLastPickedCode(Context context, String code, String key) {
        List<String> newLastPickedCodes;
        List<String> lastPickedCodes = getLastPickedEPSGCodes(context, key);
        if (lastPickedCodes != null) {
            newLastPickedCodes = new ArrayList<String>(lastPickedCodes.size() + 1);
            // Moving an existing code to the front keeps entries unique: stored [1, 2, 3] plus 3
            // gives [3, 1, 2], and plus 4 gives [4, 1, 2, 3], trimmed to [4, 1, 2].
            if (lastPickedCodes.contains(code)) {
                lastPickedCodes.remove(code);
            }
            newLastPickedCodes.add(code);
            newLastPickedCodes.addAll(lastPickedCodes);
            if (newLastPickedCodes.size() > MAX_LAST_CHOICES) {
                // subList is a view of the full list, but it is only iterated by serializeCodes,
                // so the view is all that is needed.
                newLastPickedCodes = newLastPickedCodes.subList(0, MAX_LAST_CHOICES);
            }
        } else {
            newLastPickedCodes = new ArrayList<String>(1);
            newLastPickedCodes.add(code);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PKG_NAME,
                context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process already sees the new list.
        editor.putString(key, serializeCodes(newLastPickedCodes)).apply();
    }

    private static List<String> parseCodes(String codesStr) {
        List<String> lastPickedCodes = null;
        if (codesStr != null && !codesStr.isEmpty()) {
            // A code containing "#" would be stored as two entries, and empty trailing pieces are
            // dropped by split.
            String[] codesSplit = codesStr.split(SEPARATOR);
            lastPickedCodes = new ArrayList<String>(codesSplit.length);
            for (String codeSplit : codesSplit) {
                lastPickedCodes.add(codeSplit);
            }
        }
        return lastPickedCodes;
    }

    private static String serializeCodes(List<String> codes) {
        StringBuilder serialized = new StringBuilder();
        for (String code : codes) {
            // The separator goes only between entries, so [a, b] becomes "a#b". An empty list
            // becomes "", which parseCodes reads back as null.
            if (serialized.length() > 0) {
                serialized.append(SEPARATOR);
            }
            serialized.append(code);
        }
        return serialized.toString();
    }

}
