/*
 * Keeps a most-recent-first list of up to three chosen encoding codes in private
 * SharedPreferences, stored as one string joined with "#". setLastPickedCode reads the current
 * list through getLastPickedEPSGCodes, puts the new code at the front, trims the list to the limit
 * and writes it back. The readers decode the same string with parseCodes, and
 * getLastPickedEncodingCode returns only its head.
 */
package pl.com.norveno.android.libs.commons.encoding;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class EncodingLastChoicePersister {

    private static final String PKG_NAME = "pl.com.norveno.android.libs.commons.encoding";
    private static final String LAST_PICKED_ENCODINGS_KEY = "lastPickedEncodings";
    private static final String SEPARATOR = "#";

    /**
     * Upper bound on the stored list length, enforced on every write.
     */
    private static final int MAX_LAST_CHOICES = 3;

    public static List<String> getLastPickedEPSGCodes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PKG_NAME,
                context.MODE_PRIVATE
        );
        // Yields null, not an empty list, when nothing has been stored yet.
        String lastPickedEncodingsStr = sharedPreferences.getString(LAST_PICKED_ENCODINGS_KEY, null);
        return  parseCodes(lastPickedEncodingsStr);
    }

    public static String getLastPickedEncodingCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PKG_NAME,
                context.MODE_PRIVATE
        );
        String lastPickedEncodingsStr = sharedPreferences.getString(LAST_PICKED_ENCODINGS_KEY, null);
        List<String> lastPickedEncodings = parseCodes(lastPickedEncodingsStr);
        // The head of the list is the most recent pick; null means no pick has been saved yet.
        if (lastPickedEncodings != null && !lastPickedEncodings.isEmpty()) {
            return lastPickedEncodings.get(0);
        } else {
            return null;
        }
    }

    public static void setLastPickedCode(Context context, String code) {
        List<String> newLastPickedCodes;
        List<String> lastPickedCodes = getLastPickedEPSGCodes(context);
        if (lastPickedCodes != null) {
            newLastPickedCodes = new ArrayList<String>(lastPickedCodes.size() + 1);
            // Removing an existing copy before prepending keeps each code at most once: stored [A,
            // B, C] plus B gives [B, A, C], while D gives [D, A, B, C], which is then cut to [D,
            // A, B].
            if (lastPickedCodes.contains(code)) {
                lastPickedCodes.remove(code);
            }
            newLastPickedCodes.add(code);
            newLastPickedCodes.addAll(lastPickedCodes);
            if (newLastPickedCodes.size() > MAX_LAST_CHOICES) {
                newLastPickedCodes = newLastPickedCodes.subList(0, MAX_LAST_CHOICES);
            }
        } else {
            newLastPickedCodes = new ArrayList<String>(1);
            newLastPickedCodes.add(code);
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PKG_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so the new list is persisted by the time this method
        // returns.
        editor.putString(LAST_PICKED_ENCODINGS_KEY, serializeCodes(newLastPickedCodes)).commit();
    }

    private static List<String> parseCodes(String codesStr) {
        List<String> lastPickedCodes = null;
        if (codesStr != null && !codesStr.isEmpty()) {
            // Codes must not contain "#", or they come back split into several entries; trailing
            // empty pieces are dropped by split.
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
            if (serialized.length() > 0) {
                serialized.append(SEPARATOR);
            }
            serialized.append(code);
        }
        return serialized.toString();
    }

}
