/*
 * Stores a project's EPSG code as the decimal text of one integer in a file, with PROJECT_CRS_FILE
 * as the conventional file name. Both methods turn I/O failures, including a failed close in
 * finally, into IllegalStateException.
 */
package pl.com.norveno.android.libs.commons.epsg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class EPSGProjectHelper {

    public static final String PROJECT_CRS_FILE = "prj";

    public static int readProjectEpsg(File prj) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(prj));
            // Only the first line is read. A non-numeric line, or an empty file where readLine
            // returns null, makes Integer.valueOf throw NumberFormatException, which is not caught
            // here.
            String code = reader.readLine();
            return Integer.valueOf(code);
        } catch (IOException e) {
            throw new IllegalStateException("Invalid stored project EPSG");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exc) {
                throw new IllegalStateException("Invalid stored project EPSG");
            }
        }
    }

    public static void writeProjectEpsg(int epsg, File prj) {
        BufferedWriter prjWriter = null;
        try {
            // FileWriter truncates any existing file, so the stored code is replaced rather than
            // appended.
            prjWriter = new BufferedWriter(new FileWriter(prj));
            // No newline is written, so the file holds only the digits that readProjectEpsg reads
            // back as its first line.
            prjWriter.write(String.valueOf(epsg));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write project EPSG to file: "
                    + e.getMessage());
        } finally {
            try {
                if (prjWriter != null) {
                    prjWriter.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write project EPSG to file: "
                        + e.getMessage());
            }
        }
    }

}
