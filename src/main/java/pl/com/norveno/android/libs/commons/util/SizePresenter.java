/*
 * Formats a byte count as text in powers of 1024; for example, 1536 bytes gives exp 1, 1536/1024 =
 * 1.5 and prefix k, so "1.5 kB".
 */
package pl.com.norveno.android.libs.commons.util;

import java.util.Locale;

public class SizePresenter {

    private static final int UNIT = 1024;

    public static String humanReadableByteCount(long bytes, boolean useDotNotation) {
        // The English locale forces a dot as the decimal separator; counts below 1024, negatives
        // included, print as plain bytes.
        return bytes < UNIT ? bytes + " B" : String.format(useDotNotation ? Locale.ENGLISH : Locale.getDefault(), "%.1f %sB", bytes / Math.pow(UNIT, exp(bytes)), pre(bytes));
    }

    public static String humanReadableByteCount(long bytes) {
        return humanReadableByteCount(bytes, false);
    }

    private static int exp(long bytes) {
        return (int) (Math.log(bytes) / Math.log(UNIT));
    }

    private static String pre(long bytes) {
        return ("kMGTPE").charAt(exp(bytes) - 1) + "";
    }
}
