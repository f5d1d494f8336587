package pl.com.norveno.android.libs.commons.lang;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

	/**
	 * Returns a value indicating whether the specified {@link String} object occurs at the end of this string object.
	 * The sensitivity for ends option allows case-insensitive comparisons.
	 *
	 * @param test
	 * 		The string to test.
	 * @param suffix
	 * 		The string to seek.
	 * @param ignoreCase
	 *      	The sensitivity of this test. <code>true</code> for case-insensitive, <code>false</code> for case-sensitive.
	 *
	 * @return <code>true</code> if <code>suffix</code> matches a suffix of this string; otherwise, <code>false</code>.
	 *
	 * @throws NullPointerException
	 * 		If <code>test</code> parameter is <code>null</code>.
	 */
	public static boolean endsWith(String test, String suffix, boolean ignoreCase)
	{
		return endsWith(test, suffix, ignoreCase, Locale.ENGLISH);
	}

	/**
	 * Returns a value indicating whether the specified {@link String} object occurs at the end of this string object.
	 * The sensitivity for ends option allows case-insensitive comparisons.
	 *
	 * @param test
	 * 		The string to test.
	 * @param suffix
	 * 		The string to seek.
	 * @param ignoreCase
	 *      	The sensitivity of this test. <code>true</code> for case-insensitive, <code>false</code> for case-sensitive.
	 * @param locale
	 *        	Culture that can be used during comparison.
	 *
	 * @return <code>true</code> if <code>suffix</code> matches a suffix of this string; otherwise, <code>false</code>.
	 *
	 * @throws NullPointerException
	 * 		If <code>test</code> parameter is <code>null</code>.
	 */
	public static boolean endsWith(String test, String suffix, boolean ignoreCase, Locale locale)
	{
		if (test == null) {
			throw new NullPointerException("Test string cannot be a null reference.");
		}

		if (ignoreCase == false) {
			return test.endsWith(suffix);
		}

		return test.toLowerCase(locale).endsWith(suffix.toLowerCase(locale));
	}

    /**
     * Verify if two strings are equals.
     *
     * @param original
     * @param modified
     * @return <code>true</code> if they are equals, <code>false</code> otherwise.
     */
    public static boolean equals(String original, String modified) {
        return equals(original, modified, false);
    }


    /**
     * Verify if two strings are equals.
     *
     * @param original
     * @param modified
     * @return <code>true</code> if they are equals, <code>false</code> otherwise.
     */
    public static boolean equals(String original, String modified, boolean ignoreCase) {
        if (original == modified) {
            // They are both null or they point to the same location
            return true;
        } else {
            if (original == null) {
                return false;
            } else {
                return ignoreCase ?
                        original.equalsIgnoreCase(modified) :
                        original.equals(modified);
            }
        }
    }

	/**
	 * Indicates whether the specified string is <code>null</code> or is a zero-length {@link StringUtils#EMPTY} string.
	 * 
	 * @param value
	 *            The string to test.
	 * @return <code>true</code> if the <code>value</code> parameter is <code>null</code> or is an empty string "";
	 *         otherwise, <code>false</code>.
	 */
	public static boolean isNullOrEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Counts the number of occurrences of the specified character in the string.
	 *
	 * @param seek
	 * 		The string to search.
	 * @param occurrences
	 * 		The character to seek.
	 *
	 * @return The number of occurrences of <code>character</code>.
	 */
	public static int countOccurrences(String seek, char occurrences) {
		int count = 0;
		if (StringUtils.isNullOrEmpty(seek) == false) {
			final char search[] = new char[seek.length()];
			seek.getChars(0, seek.length(), search, 0);

			for (int position = 0; position < search.length; ++position) {
				if (search[position] == occurrences) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Counts the number of occurrences of the specified string in the string.
	 *
	 * @param seek
	 * 		The string to search.
	 * @param occurrences
	 * 		The string to seek.
	 *
	 * @return The number of occurrences of <code>string</code>.
	 */
	public static int countOccurrences(String seek, String occurrences) {
		if (StringUtils.isNullOrEmpty(seek) == true || StringUtils.isNullOrEmpty(occurrences) == true) {
			return 0;
		}
		final Pattern p = Pattern.compile(Pattern.quote(occurrences));
		final Matcher m = p.matcher(seek); // get a matcher object
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	/**
	 * Simplify string
	 *  -- change all PL letters to latin letters
	 *
	 * @param s
	 *     input string
	 * @return
	 *     string result
	 */
	public static String simplifyString(final String s){

		char[] input = s.toCharArray();

		for (int i = 0; i < input.length; i++) {
			Character c = accents.get(input[i]);
			if (c != null) {
				input[i] = c;
			}
		}

		String output = new String(input);
		return Normalizer.normalize(output, Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Character constants
	 */
	public static final String EMPTY = "";
	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Accented to non accented characters mapping
	 */
	private static final HashMap<Character, Character> accents = new HashMap<Character, Character>()
	{
		{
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
	 * Split string to array
	 * 
	 * @param stringToSplit
	 * @param delimiter
	 * @return splited array
	 */
	public static ArrayList<String> splitStringByChar(String stringToSplit, char delimiter) {
		ArrayList<String> result;
		if (stringToSplit == null || isNullOrEmpty(stringToSplit.trim())) {
			result = new ArrayList<String>();
		} else {
			result = new ArrayList<String>();
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(delimiter);
			splitter.setString(stringToSplit.trim());
			for (String string : splitter) {
				if (!isNullOrEmpty(string.trim())) {
					result.add(string);
				}
			}
		}		
		return result;
	}
	
	/**
	 * Trim input if not null, else return null
	 * @param input
	 * @return trimmed input
	 */
	public static String trimIfNotNull(String input){
		if (!isNullOrEmpty(input)){
			return input.trim();
		}else{
			return input;
		}
	}
	
	 /** Merge list of elements into string
	 * @param in
	 * 				List of element which will be merged
	 * @param delimiter
	 * 			char placed between the elements
	 * @return merged string without trailing delimiter, or empty string
	 */
	public static String mergeItemsWithChar(ArrayList<String> in, char delimiter){
		StringBuilder stringBuilder = new StringBuilder();
		
        if(in == null){
        	return StringUtils.EMPTY;
        }else{
        	for (String s : in){	
                stringBuilder.append(s);
                stringBuilder.append(delimiter);
            }

        	String returnString = stringBuilder.toString();
        	if(!isNullOrEmpty(returnString)) {
        		return returnString.substring(0, returnString.length()-1);
        	}else{
        		return StringUtils.EMPTY;
        	}
        }
		
	}

	/**
	 * Remove diacritical marks - convert 'ń' to 'n'
	 * @param string
	 * @return - string without diacriticalMarks
	 */
	public static String removeDiacriticalMarks(String string) {
		return Normalizer.normalize(string, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Replace white spaces and lowercase the text
	 * @param text
	 * @return - white spaces replaced with underscore, and text changed to lowercase letters
	 */
	public static String normalizeWhitespaceAndCapitalization(String text) {
		return text.replaceAll("\\s+|\\-+|\\.+", "_").toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Returns number of matches in text
	 * @param text
	 * @param subtext
	 * @return int
	 */
	public static int countMatches(String text, String subtext) {
		return (text.length() - text.replace(subtext, "").length()) / subtext.length();
	}
	
}
