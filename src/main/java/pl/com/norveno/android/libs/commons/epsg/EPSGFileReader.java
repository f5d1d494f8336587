/*
 * Parses EPSG definitions from an asset in which each entry takes two lines: a name line starting
 * with "# ", then an info line in angle-bracket form. The reading loop takes lines strictly two at
 * a time and passes each pair to parseEPSGLines, which returns null for a malformed pair so it is
 * skipped. The asset name defaults to "epsg" and can be set through the constructor.
 */
package pl.com.norveno.android.libs.commons.epsg;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//TODO move epsg definitions to dto (probably one definition)
public class EPSGFileReader {

    private static final String FILE_NAME = "epsg";
    private static final String NAME_LINE_PREFIX = "# ";

    /**
     * Group 1 is the digits between the first brackets and group 2 is everything up to the closing
     * "<>"; for example "<123>abc<>" gives code "123" and text "abc".
     */
    private static final String EPSG_CODE_REGEX = "^<(\\d+)>(.*)<>$";

    private static final String TAG = EPSGFileReader.class.getSimpleName();

    private Pattern epsgPattern;

    private final String fileName;

    public EPSGFileReader(String fileName) {
        this.fileName = fileName;
        epsgPattern = Pattern.compile(EPSG_CODE_REGEX);
    }

    public EPSGFileReader() {
        this(FILE_NAME);
    }

    public List<EPSGDefinition> getEPSGDefinitionsFromAssets(Context context) {
        try {
            InputStreamReader in = new InputStreamReader(
                    context.getAssets().open(fileName));
            BufferedReader reader = new BufferedReader(in);
            List<EPSGDefinition> epsgs = new ArrayList<EPSGDefinition>();
            String nameLine;
            // Pairing is positional. A single stray or missing line shifts every later pair, and a
            // final name line with no info line ends the loop without producing an entry.
            nameLine: while ((nameLine = reader.readLine()) != null) {
                String epsgCodeLine;
                if ((epsgCodeLine = reader.readLine()) != null) {
                    EPSGDefinition epsgDefinition = parseEPSGLines(nameLine, epsgCodeLine);
                    if (epsgDefinition != null) {
                        epsgs.add(epsgDefinition);
                    }
                } else {
                    break nameLine;
                }
            }
            reader.close();
            return epsgs;
        } catch (IOException e) {
            Log.e(TAG, "Cannot open epsg file: " + e.getMessage());
            return null;
        }
    }

    //TODO is it correct to treat format errors differently (here it simply should be NonValidEPSG Exception
    // and all information about it should be in resulting exception)
    private EPSGDefinition parseEPSGLines(String nameLine, String infoLine) {
        // The prefix includes the space, so "#Name" is rejected, while "# Name" yields the name
        // "Name".
        if (!nameLine.startsWith(NAME_LINE_PREFIX)) {
            Log.w(TAG, "Invalid EPSG name line format, skipping");
            return null;
        }
        String epsgName = nameLine.substring(NAME_LINE_PREFIX.length());
        Matcher matcher = epsgPattern.matcher(infoLine);
        if (!matcher.matches()) {
            Log.w(TAG, "Invalid EPSG info line format, skipping");
            return null;
        }
        String epsgCode = matcher.group(1);
        String epsgProjStr = matcher.group(2);
        EPSGDefinition epsgDefinition = new EPSGDefinition(epsgCode, epsgName, epsgProjStr);
        return epsgDefinition;
    }

}
