package pl.com.norveno.android.libs.commons.epsg;

/**
 * One coordinate system read from the "epsg" asset: its code, name and projection string.
 */
public class EPSGDefinition {

    private final String code;
    private final String name;
    private final String projection;

    public EPSGDefinition(String code, String name, String projection) {
        this.code = code;
        this.name = name;
        this.projection = projection;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getProjection() {
        return projection;
    }
}
