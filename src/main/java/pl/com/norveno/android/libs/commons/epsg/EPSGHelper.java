/*
 * Converts strings of the form "EPSG:<number>" to the integer code. It throws NotAnEPSGString for
 * null input, for a missing or differently cased prefix, and for a suffix that is not an integer.
 */
package pl.com.norveno.android.libs.commons.epsg;

public class EPSGHelper {

    private static final String EPSG_PREFIX = "EPSG:";

    public static int getEpsgCodeFromEpsgString(String epsgString) throws NotAnEPSGString {
        if (epsgString == null || !epsgString.startsWith(EPSG_PREFIX)) {
            throw new NotAnEPSGString();
        }
        String epsgCodeStr = epsgString.substring(EPSG_PREFIX.length());
        try {
            // "EPSG:" alone or "EPSG: 4326" fails here, while a signed suffix is accepted, so
            // "EPSG:-5" returns -5.
            return Integer.valueOf(epsgCodeStr);
        } catch (NumberFormatException e) {
            throw new NotAnEPSGString();
        }
    }

    public static class NotAnEPSGString extends Exception {
    }

}
