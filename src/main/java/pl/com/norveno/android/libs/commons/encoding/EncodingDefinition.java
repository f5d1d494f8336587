package pl.com.norveno.android.libs.commons.encoding;

/**
 * One line of the "encodings" asset: the encoding name and its alternative name, or null.
 */
public class EncodingDefinition {

    private final String encoding;
    private final String alternative;

    public EncodingDefinition(String encoding, String alternative) {
        this.encoding = encoding;
        this.alternative = alternative;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getAlternative() {
        return alternative;
    }
}
