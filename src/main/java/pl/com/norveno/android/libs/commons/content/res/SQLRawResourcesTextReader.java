/*
 * Splits a raw SQL script into statements, one list entry per statement, by passing each trimmed
 * line through processLine. A statement ends at a line ending with a semicolon while the running
 * quote count is even; other lines accumulate, joined with newlines. The buffer, quote count and
 * result list are instance fields, so they carry over between readLines calls on the same object.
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

import pl.com.norveno.android.libs.commons.lang.StringUtils;

public class SQLRawResourcesTextReader extends RawResourcesTextReader {

    private static final String TAG = SQLRawResourcesTextReader.class.getSimpleName();
	/**
	 * Kept here because the parent's fields are private.
	 */
	private final String charsetName;
	private final Resources resources;
	/**
	 * Holds the current line, which readLines passes to processLine through this field rather than
	 * as a parameter.
	 */
	String line = "";
	boolean apostrophe = false;
	boolean quotationMark = false;

	
	/**
	 * readLines returns this list itself and never clears it, so a second call returns the first
	 * call's statements followed by the new ones.
	 */
	List<String> lines = new ArrayList<String>();
	private StringBuilder singleQuery = new StringBuilder();
	private boolean appendingQuery = false;
	/**
	 * Accumulates across every line read and across calls; only its parity is used.
	 */
	private int apostrophes = 0;
	

	public SQLRawResourcesTextReader(Resources resources, String charsetName) {
		super(resources, charsetName);
		this.charsetName = charsetName;
		this.resources = resources;
	}
	
	@Override
	public List<String> readLines(final int textRawResId) {
		InputStream inputStream = resources.openRawResource(textRawResId);            
        BufferedReader reader = null;  
        try{
        	reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));             
        	// The first line gets its own branch so the mark check runs once; after that, every
        	// line is only trimmed.
        	if((line = reader.readLine()) != null){
        		// Strip a leading byte order mark.
        		if (!line.isEmpty() && line.charAt(0) == '\uFEFF'){
        			line = line.substring(1, line.length()).trim();
        			processLine();
        		}else{
        			line = line.trim();
        			processLine();
        		}
        	}
        	
	        while ((line = reader.readLine()) != null) {
	        	line = line.trim();        	

	        	processLine();
	        	
	        }
        } catch (IOException e) {
        	Log.e(TAG, "Cannot read resource with id " + textRawResId + ": " + e.getMessage());
        } finally{
            try {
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

	private void processLine(){
		// Lines starting with -- and blank lines are skipped even inside an open literal, while
		// text after -- in the middle of a line is kept.
		if (line.startsWith("--") || line.isEmpty()){
			
    	}else{
    		// Odd weights keep the parity of the running quote count; an odd total means a literal is still open.
    		apostrophes += StringUtils.countOccurrences(line, "'") *3 ;
    		// Example: a line with two ' adds 6 and keeps the total even, so a trailing ; ends the
    		// statement; a line with one ' adds 3 and leaves the total odd until a later line adds
    		// another odd count.
    		apostrophes += StringUtils.countOccurrences(line, "\"") *5 ;
    		boolean  isApostrophesOdd= apostrophes % 2 == 1;
    		if (line.endsWith(";") && !isApostrophesOdd){
    			// The closing line gets no trailing newline, so no statement ends with one.
    			singleQuery.append(line);
    			lines.add(singleQuery.toString());
    			singleQuery.setLength(0);
    		}else{
    			// An INSERT or UPDATE line that arrives while a statement is still open is logged
    			// as an error but is still appended to that statement.
    			if (singleQuery.length() > 0 && (line.startsWith("INSERT") || line.startsWith("UPDATE"))){
    				Log.e(TAG, line);
    			}
    			singleQuery.append(line);
    			singleQuery.append("\n");
    		} 
    	}
	}

}
