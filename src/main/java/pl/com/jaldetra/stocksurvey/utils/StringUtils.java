package pl.com.jaldetra.stocksurvey.utils;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General utility class providing set of methods for operating on strings.
 */
public final class StringUtils {
    /**
     * Represents an empty string.
     */
    public static final String EMPTY = "";

    /**
     * Represents a system-dependent line separator string.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Tests if this string ends with the specified suffix.
     *
     * @param str,   the string instance.
     * @param value, the suffix to test.
     * @return {@code true} if this string ends with the specified suffix.
     */
    public static boolean endsWith(String str, String value, boolean ignoreCase) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so Turkish dotless i
        // rules never apply.
        return endsWith(str, value, ignoreCase, Locale.ENGLISH);
    }

    /**
     * Tests if this string ends with the specified suffix.
     *
     * @param str,      the string instance.
     * @param value,    the suffix to test.
     * @param ignoreCase, if true, ignoring case when comparing strings.
     * @param locale      the string in provided locale.
     * @return {@code true} if this string ends with the specified suffix.
     */
    public static boolean endsWith(String str, String value, boolean ignoreCase, Locale locale) {
        // Only str is checked here; a null value still throws from endsWith or toLowerCase below.
        if (str == null)
            throw new NullPointerException("Test string cannot be a null reference.");

        // Both sides are lowercased in the same locale so a case-insensitive suffix still lines
        // up.
        return !ignoreCase ? str.endsWith(value) : str.toLowerCase(locale).endsWith(value.toLowerCase(locale));
    }

    /**
     * Indicates whether a specified string is null or empty.
     *
     * @param value, the string instance.
     * @return {@code true} if the value parameter is null or {@link #EMPTY}.
     */
    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Compares two strings.
     *
     * @param s1, the first string or null.
     * @param s2, the second string or null.
     * @return {@code true} if both strings are null or equal.
     * @see #equals(String, String, boolean)
     */
    public static boolean equals(String s1, String s2) {
        return equals(s1, s2, false);
    }

    /**
     * Compares two strings.
     *
     * @param s1,         the first string or null.
     * @param s2,         the second string or null.
     * @param ignoreCase, if true, ignoring case when comparing strings.
     * @return {@code true} if both strings are null or equal.
     */
    public static boolean equals(String s1, String s2, boolean ignoreCase) {
        // short-circuit for reference equality or both null
        if (s1 == s2)
            return true;
            // bellow this point at least one is not null
        else if (s1 == null)
            return false;
        else
            return ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
    }

    /**
     * Counts the number of occurrences of a character in string.
     *
     * @param value, the string instance.
     * @param ch,    the character to search for.
     * @return The number of occurrences of the specified character in string, or zero if character not found.
     */
    public static int countOccurrences(String value, char ch) {
        if (StringUtils.isNullOrEmpty(value))
            return 0;

        int occurrences = 0;
        char[] chars = new char[value.length()];
        value.getChars(0, value.length(), chars, 0);

        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == ch)
                ++occurrences;
        }

        return occurrences;
    }

    /**
     * Counts the number of occurrences of a substring in string.
     *
     * @param value, the string instance.
     * @param str,   the substring to search for.
     * @return The number of occurrences of the specified substring in string, or zero if not found.
     */
    public static int countOccurrences(String value, String str) {
        if (StringUtils.isNullOrEmpty(value) || StringUtils.isNullOrEmpty(str))
            return 0;

        int occurrences = 0;
        // str is compiled as a regular expression, so characters like '.' or '(' are not literal;
        // "." counts every character.
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(value); // get a matcher object

        // Each find resumes after the previous match, so matches never overlap: "aa" occurs twice
        // in "aaaaa".
        while (matcher.find())
            ++occurrences;

        return occurrences;
    }

    //Map polish accents with translate
    private static final HashMap<Character, Character> accents = new HashMap<Character, Character>() {
        {
            // Ł and ł have no Unicode decomposition, so NFD alone would drop them; this map turns
            // them into L and l first.
            put('Ą', 'A');
            put('Ę', 'E');
            put('Ć', 'C');
            put('Ł', 'L');
            put('Ń', 'N');
            put('Ó', 'O');
            put('Ś', 'S');
            put('Ż', 'Z');
            put('Ź', 'Z');
            put('ą', 'a');
            put('ę', 'e');
            put('ć', 'c');
            put('ł', 'l');
            put('ń', 'n');
            put('ó', 'o');
            put('ś', 's');
            put('ż', 'z');
            put('ź', 'z');
        }
    };

    /**
     * Change polish characters to latin.
     *
     * @param input, the string instance.
     * @return Latin string
     */
    public static String simplifyString(String input) {
        // A null input throws NullPointerException.
        char[] result = input.toCharArray();

        for (int i = 0; i < result.length; ++i) {
            Character replaceChar = accents.get(result[i]);

            if (replaceChar != null) {
                result[i] = replaceChar;
            }
        }

        String res = new String(result);
        // NFD splits other accented letters into a base letter plus a mark, and every non-ASCII
        // char is then removed: "é" becomes "e", but "ß" disappears.
        res = Normalizer.normalize(res, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        return res;
    }


    /**
     * Split input string by delimiter char
     *
     * @param stringToSplit, string to split
     * @param delimiter,     delimiter char
     * @return ArrayList<String>, each string from stringToSplit as list element
     */
    public static ArrayList<String> splitStringByChar(String stringToSplit, char delimiter) {
        ArrayList<String> items;
        // Null, empty or whitespace-only input yields an empty list.
        if (stringToSplit == null || isNullOrEmpty(stringToSplit.trim())) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(delimiter);

            // Only the whole string is trimmed; kept items keep their own spaces: "a, b" with ','
            // gives "a" and " b".
            splitter.setString(stringToSplit.trim());
            for (String item : splitter) {
                // Blank pieces are skipped, so "a,,b" gives two items.
                if (!isNullOrEmpty(item.trim())) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    public static String trimIfNotNull(String string) {
        // Null and "" are returned unchanged.
        return (isNullOrEmpty(string)) ? string : string.trim();
    }

    /**
     * Merge all strings from list to one line string with delimiter
     *
     * @param strings,    strings to merge
     * @param delimiter,, delimiter char used when merging String
     * @return resulted string
     */
    public static String mergeItemsWithChar(ArrayList<String> strings, char delimiter) {

        StringBuilder stringBuilder = new StringBuilder();
        String returnString;

        if (strings == null) {
            return EMPTY;
        } else {
            // A null element is appended as the text "null".
            for (String item : strings) {
                stringBuilder.append(item);
                stringBuilder.append(delimiter);
            }

            returnString = stringBuilder.toString();
            if (!isNullOrEmpty(returnString)) {
                // Drops the trailing delimiter: ["a", "b"] with ',' gives "a,b"; an empty list
                // gives "".
                returnString = returnString.substring(0, returnString.length() - 1);
            } else {
                returnString = EMPTY;
            }
        }

        return returnString;
    }

    public static String removeDiacriticalMarks(String string) {
        // Unlike simplifyString, only combining marks are removed; ł and other non-ASCII letters
        // stay.
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String normalizeWhitespaceAndCapitalization(String string) {
        // Each run of whitespace, hyphens or dots becomes one underscore: "Stock Survey-v1.0"
        // gives "stock_survey_v1_0".
        return string.replaceAll("\\s+|\\-+|\\.+", "_").toLowerCase(Locale.ENGLISH);
    }

    public static int countMatches(String str, String sub) {
        // sub is matched literally and must be non-empty, since its length is the divisor; "abab"
        // with "ab" gives (4 - 0) / 2 = 2.
        return (str.length() - str.replace(sub, "").length()) / sub.length();
    }

    public static ArrayList<String> objectListToStringList(List<Object> objects) {
        ArrayList<String> strings = new ArrayList<>();

        for (Object arrayItem : objects) {
            // A null element throws NullPointerException.
            strings.add(arrayItem.toString());
        }

        return strings;
    }


}
