/*
 * Reads a raw resource as text in a given charset, either as one string or split into lines.
 * readText turns an IOException into IllegalStateException, while readLines logs it and returns
 * the lines read so far. SQLRawResourcesTextReader overrides readLines.
 */
package pl.com.norveno.android.libs.commons.content.res;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RawResourcesTextReader{
	
    private static final String TAG = RawResourcesTextReader.class.getSimpleName();
	/**
	 * Chars taken per read call in readText, which makes a 128,000-byte char buffer.
	 */
	private static final int BUFFER_SIZE = 64000;
	private final String charsetName;
	private final Resources resources;

	public RawResourcesTextReader(Resources resources, String charsetName) {
		this.charsetName = charsetName;
		this.resources = resources;
	}

	public String readText(final int textRawResId) {
		try {
			InputStream inStream = resources.openRawResource(textRawResId);
			try {
				// charsetName must name a supported charset; otherwise this throws
				// UnsupportedEncodingException, an IOException, which is wrapped below.
				final InputStreamReader reader = new InputStreamReader(inStream, charsetName);
				try {
					StringBuilder strBldr = new StringBuilder();
					char buffer[] = new char[BUFFER_SIZE];					
					int size = 0;
					// Reads until the end of the text; a read may return fewer chars than the buffer holds.
					while (true){
						size = reader.read(buffer);
						if (size > 0){
							strBldr.append(buffer,0,size);
						}else
							break;
					}
					return strBldr.toString();
				}finally {
					// Closing the reader closes inStream too; the outer finally still closes
					// inStream when the reader could not be created.
					reader.close();
				}
			}finally {
				inStream.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(String.format("Unexpected error on readText(%d)",textRawResId), e);
		}
	}
	
    public List<String> readLines(final int textRawResId) {
		List<String> lines = new ArrayList<String>();
		InputStream inputStream = resources.openRawResource(textRawResId);            
        BufferedReader reader = null;  
        try{
        	reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
        	String line = null; 
                    
	        // readLine drops line terminators, so a file that ends in a newline gives no trailing
	        // empty entry.
	        while ((line = reader.readLine()) != null) {
	        	lines.add(line);   
	        }
        } catch (IOException e) {
        	Log.e(TAG, "Cannot read resource with id " + textRawResId + ": " + e.getMessage());
        } finally{
            try {
            	// Once built, the reader owns the stream; if its constructor threw, the stream is
            	// closed directly.
            	if (reader != null)
            		reader.close();
            	else
            		inputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "Cannot read resource with id " + textRawResId + ": " + e.getMessage());
			}
        }
		return lines;
    }

}
