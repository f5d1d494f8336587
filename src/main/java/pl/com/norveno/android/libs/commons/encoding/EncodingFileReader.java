/*
 * Reads the "encodings" asset line by line and turns each line into an EncodingDefinition holding
 * a name and an optional alternative name. getEncodingDefinitionsFromAssets drives the loop and
 * hands each line to parseEncodingLine, which tries the name-with-alternative pattern first and
 * then the bare-name pattern. Lines that match neither are logged and left out. Both patterns are
 * compiled once in the constructor and reused for every line.
 */
package pl.com.norveno.android.libs.commons.encoding;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodingFileReader {

    private static final String TAG = EncodingFileReader.class.getSimpleName();

    private static final String FILE_NAME = "encodings";

    /**
     * Both names are one or more word characters or hyphens, separated by exactly one whitespace
     * character, with the alternative in parentheses; for example "ABC-1 (abc1)" gives group 1
     * "ABC-1" and group 2 "abc1".
     */
    private static final String ENCODING_ALT_LINE = "^([\\w\\-]+)\\s\\(([\\w\\-]+)\\)$";
    private static final String ENCODING_SINGLE_LINE = "^([\\w\\-]+)$";

    /**
     * Regex pattern for an encoding line with an alternative name in parentheses.
     * Each matching line has two groups - encoding name and alternative name.
     */
    private Pattern encodingWithAltPattern;
    private Pattern encodingSinglePattern;

    public EncodingFileReader() {
        encodingWithAltPattern = Pattern.compile(ENCODING_ALT_LINE);
        encodingSinglePattern = Pattern.compile(ENCODING_SINGLE_LINE);
    }

    /**
     * Returns definitions in file order, and an empty list for an empty asset. Returns null rather
     * than an empty list when the asset cannot be opened or read, so callers must check for null.
     */
    public List<EncodingDefinition> getEncodingDefinitionsFromAssets(Context context) {
        try {
            InputStreamReader in = new InputStreamReader(
                    context.getAssets().open(FILE_NAME));
            BufferedReader reader = new BufferedReader(in);
            List<EncodingDefinition> result = new ArrayList<EncodingDefinition>();
            String encLine;
            while ((encLine = reader.readLine()) != null) {
                EncodingDefinition encDefinition = parseEncodingLine(encLine);
                if (encDefinition != null) {
                    result.add(encDefinition);
                }
            }
            reader.close();
            return result;
        } catch (IOException e) {
            Log.e(TAG, "Cannot open epsg file: " + e.getMessage());
            return null;
        }
    }

    //TODO is it correct to treat format errors differently (here it simply should be NonValidEncoding Exception
    // and all information about it should be in resulting exception)
    private EncodingDefinition parseEncodingLine(String encLine) {
        EncodingDefinition result;
        // The two-name pattern is tried first because a line such as "X (Y)" can never match the
        // bare-name pattern; a blank or otherwise malformed line falls through both and yields
        // null.
        Matcher matcher = encodingWithAltPattern.matcher(encLine);
        if (matcher.matches()) {
            String encoding = matcher.group(1);
            String encodingAlt = matcher.group(2);
            result = new EncodingDefinition(encoding, encodingAlt);
        } else {
            matcher = encodingSinglePattern.matcher(encLine);
            if (matcher.matches()) {
                String encoding = matcher.group(1);
                result = new EncodingDefinition(encoding, null);
            } else {
                // A bad line does not stop reading; the caller simply skips the null.
                Log.w(TAG, "Invalid Encoding line format, skipping");
                result = null;
            }
        }
        return result;
    }

}
