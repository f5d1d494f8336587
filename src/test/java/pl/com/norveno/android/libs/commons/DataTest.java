/*
 * Exercises the commons library's data helpers against the Robolectric application. It covers
 * asset readers for EPSG and encoding lists, persisters that keep recent picks, EPSG string and
 * project-file handling, unit conversion, SQL and text readers over raw resources, an XML
 * pull-parser base class, and file utilities. Files are written under the application's cache
 * directory, with file() creating parent folders as needed.
 */
package pl.com.norveno.android.libs.commons;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.norveno.android.libs.commons.content.AssetManagerHelper;
import pl.com.norveno.android.libs.commons.content.res.RawResourcesTextReader;
import pl.com.norveno.android.libs.commons.content.res.SQLRawResourcesTextReader;
import pl.com.norveno.android.libs.commons.encoding.EncodingDefinition;
import pl.com.norveno.android.libs.commons.encoding.EncodingFileReader;
import pl.com.norveno.android.libs.commons.encoding.EncodingLastChoicePersister;
import pl.com.norveno.android.libs.commons.epsg.EPSGDefinition;
import pl.com.norveno.android.libs.commons.epsg.EPSGFileReader;
import pl.com.norveno.android.libs.commons.epsg.EPSGHelper;
import pl.com.norveno.android.libs.commons.epsg.EPSGLastChoicePersister;
import pl.com.norveno.android.libs.commons.epsg.EPSGProjectHelper;
import pl.com.norveno.android.libs.commons.geo.AreaUnits;
import pl.com.norveno.android.libs.commons.geo.LengthUnits;
import pl.com.norveno.android.libs.commons.geo.UnitsConverter;
import pl.com.norveno.android.libs.commons.io.FileHelper;
import pl.com.norveno.android.libs.commons.lang.StringUtils;
import pl.com.norveno.android.libs.commons.xml.XmlReaderBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the text as UTF-8, creating missing parent folders first so that names with subpaths
     * such as files/a.txt work.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void readersReturnTheAssetsEntries() {
        List<EPSGDefinition> epsgs = new EPSGFileReader().getEPSGDefinitionsFromAssets(context);
        // The bundled asset holds four EPSG definitions, and the second one is checked field by
        // field.
        assertEquals(4, epsgs.size());
        EPSGDefinition poland = epsgs.get(1);
        assertEquals("2180", poland.getCode());
        assertEquals("ETRS89 / Poland CS92", poland.getName());
        assertTrue(poland.getProjection().startsWith("+proj=tmerc +lat_0=0 +lon_0=19"));

        List<EncodingDefinition> encodings = new EncodingFileReader().getEncodingDefinitionsFromAssets(context);
        assertEquals(5, encodings.size());
        assertEquals("UTF-8", encodings.get(0).getEncoding());
        // An encoding line without a bracketed alternative, like the UTF-8 line, gives a null
        // alternative. "windows-1250 (cp1250)" gives cp1250.
        assertNull(encodings.get(0).getAlternative());
        assertEquals("windows-1250", encodings.get(1).getEncoding());
        assertEquals("cp1250", encodings.get(1).getAlternative());
    }

    @Test
    public void lastChoicesKeepTheThreeNewestNewestFirst() {
        // Five picks with 4326 twice. The repeat moves to the front instead of appearing twice,
        // and only the three newest are kept, so 2180 drops out, leaving 4326, 3857, 2177.
        for (String code : new String[]{"2180", "4326", "2177", "3857", "4326"}) {
            EPSGLastChoicePersister.setLastPickedCodeForAll(context, code);
            EncodingLastChoicePersister.setLastPickedCode(context, code);
        }
        assertEquals(Arrays.asList("4326", "3857", "2177"), EPSGLastChoicePersister.getLastPickedEPSGCodesForAll(context));
        // Picks saved for all do not fill the map-specific list, which stays null.
        assertNull(EPSGLastChoicePersister.getLastPickedEPSGCodesForMap(context));
        assertEquals(Arrays.asList("4326", "3857", "2177"), EncodingLastChoicePersister.getLastPickedEPSGCodes(context));
    }

    @Test
    public void epsgStringsAndProjectFiles() throws Exception {
        // Only the prefixed form parses. A bare number throws NotAnEPSGString.
        assertEquals(2180, EPSGHelper.getEpsgCodeFromEpsgString("EPSG:2180"));
        try {
            EPSGHelper.getEpsgCodeFromEpsgString("2180");
            fail();
        } catch (EPSGHelper.NotAnEPSGString expected) {
        }
        File prj = new File(context.getCacheDir(), EPSGProjectHelper.PROJECT_CRS_FILE);
        // The code written to the project CRS file must be read back unchanged.
        EPSGProjectHelper.writeProjectEpsg(2180, prj);
        assertEquals(2180, EPSGProjectHelper.readProjectEpsg(prj));
    }

    @Test
    public void adjustedUnitsStepDownBelowOne() {
        // 4 meters is below one kilometer, so the value steps down to meters: 4.00. Likewise 30
        // square meters is below one hectare and becomes 0.30 ares, one step down rather than all
        // the way to square meters.
        assertEquals("4.00" + context.getString(R.string.distance_meters),
                UnitsConverter.prepareAdjustedLengthString(context, 4, LengthUnits.METER, LengthUnits.KILOMETER));
        assertEquals("0.30" + context.getString(R.string.area_are),
                UnitsConverter.prepareAdjustedAreaString(context, 30, AreaUnits.SQ_METER, AreaUnits.HECTARE));
    }

    @Test
    public void sqlScriptIsSplitIntoStatementsAndReadWhole() {
        // Semicolons inside quoted strings and line breaks inside statements must not split a
        // statement. The comment line and the blank line are dropped from the result.
        final String script = "-- schema\nCREATE TABLE t (a TEXT);\n\nINSERT INTO t\nVALUES ('x;\ny');\n"
                + "INSERT INTO t VALUES ('z;\nw');\n";
        // A Resources subclass whose openRawResource ignores the id and always returns the script.
        Resources resources = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Hands the text over in small pieces, as a stream may.
                return new ByteArrayInputStream(script.getBytes()) {
                    @Override
                    public synchronized int read(byte[] bytes, int offset, int length) {
                        // At most 10 bytes come back per read, so statements and lines cross
                        // buffer boundaries.
                        return super.read(bytes, offset, Math.min(length, 10));
                    }

                    @Override
                    public synchronized int available() {
                        // available() reports 0, so a reader cannot size its buffer from it and
                        // must read until the end of the stream.
                        return 0;
                    }
                };
            }
        };
        assertEquals(Arrays.asList("CREATE TABLE t (a TEXT);", "INSERT INTO t\nVALUES ('x;\ny');",
                "INSERT INTO t VALUES ('z;\nw');"),
                new SQLRawResourcesTextReader(resources, "UTF-8").readLines(1));
        // The whole-text reader must return the script unchanged, blank line and newlines
        // included.
        assertEquals(script, new RawResourcesTextReader(resources, "UTF-8").readText(1));
    }

    @Test
    public void skippedElementIsPassedOverWithItsChildren() throws Exception {
        // gps and its nested lat and lon are unknown tags. If skipTag consumed only the gps start
        // tag, the loop would skip lat and lon, then stop at the gps end tag before name, giving
        // null/0.
        String xml = "<stand><gps><lat/><lon/></gps><name>A1</name><trees>7</trees></stand>";
        XmlReaderBase<String> reader = new XmlReaderBase<String>() {
            @Override
            protected String readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
                String name = null;
                int trees = 0;
                // nextTag returns END_TAG at the close of stand, which ends the loop. Each branch
                // must leave the parser on its element's end tag.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("name")) {
                        name = readTextTag(parser, "name");
                    } else if (parser.getName().equals("trees")) {
                        trees = readIntegerTag(parser, "trees");
                    } else {
                        skipTag(parser);
                    }
                }
                return name + "/" + trees;
            }
        };
        assertEquals("A1/7", reader.parseInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
    }

    @Test
    public void extensionsAndCountsTakeTheTextLiterally() {
        // A dot in a folder name does not count. LICENSE has no extension even under v1.2, and
        // removing the extension leaves the path unchanged.
        assertEquals("", FileHelper.getExtensionOfFile(new File("/data/plots/LICENSE")));
        assertEquals("", FileHelper.getExtensionOfFile(new File("/data/v1.2/LICENSE")));
        assertEquals(new File("/data/v1.2/LICENSE"), FileHelper.getFileWithoutExtension(new File("/data/v1.2/LICENSE")));
        assertEquals("csv", FileHelper.getExtensionOfFile(new File("/data/plots/stand-7.csv")));
        assertEquals(new File("/data/plots/stand-7"), FileHelper.getFileWithoutExtension(new File("/data/plots/stand-7.csv")));
        assertEquals(2, StringUtils.countOccurrences("1.2.3", "."));
        // Null text and an empty pattern both count 0.
        assertEquals(0, StringUtils.countOccurrences(null, "."));
        assertEquals(0, StringUtils.countOccurrences("1.2.3", ""));
    }

    @Test
    public void filesAreCopiedMovedCheckedAndDeleted() throws Exception {
        File source = file("files/a.txt", "content");
        File copy = new File(context.getCacheDir(), "files/copy/a.txt");
        // The copy succeeds even though the files/copy folder does not exist yet.
        FileHelper.copy(source, copy);
        assertEquals("content", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        File moved = new File(context.getCacheDir(), "files/moved.txt");
        // After the move, no file is left at the source.
        FileHelper.move(copy, moved);
        assertFalse(copy.exists());
        assertTrue(moved.exists());

        File zip = new File(context.getCacheDir(), "files/a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(1);
        }
        // A zip with one entry is valid, and a plain text file is not.
        assertTrue(FileHelper.isValidZipFile(zip));
        assertFalse(FileHelper.isValidZipFile(source));

        // Deletion is recursive and returns true. The source file written earlier goes with it.
        assertTrue(FileHelper.deleteDirectoryWithContent(new File(context.getCacheDir(), "files")));
        assertFalse(source.exists());
    }

    @Test
    public void assetIsCopiedToAFile() throws Exception {
        File target = new File(context.getCacheDir(), "encodings.txt");
        // The copied asset starts with the same two lines the encoding reader parsed above.
        AssetManagerHelper.copyAssetToFileStorage(context, "encodings", target.getPath());
        assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").startsWith("UTF-8\nwindows-1250 (cp1250)\n"));
    }
}
