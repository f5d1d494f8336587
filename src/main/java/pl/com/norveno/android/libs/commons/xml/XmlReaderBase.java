/*
 * Provides a base for XML readers built on XmlPullParser. readFile opens a file and hands the
 * stream to parseInputStream, which builds a parser without namespace processing, moves it to the
 * root start tag and calls the subclass's readFeed. Subclasses walk the document with the
 * protected helpers, which read an element's text or integer and check the start and end tags
 * around it. Parser errors are logged and rethrown as IOException, so callers handle one exception
 * type.
 */
package pl.com.norveno.android.libs.commons.xml;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlReaderBase<T> {
	private static final String TAG = XmlReaderBase.class.getSimpleName();

	
	public T readFile(File xmlFile) throws IOException {
		if (!xmlFile.exists()) {
			// Checked first so that a missing file reports its name in a FileNotFoundException.
			throw new FileNotFoundException("No such file: "+xmlFile.getName());
		}
		
		InputStream in = null;
		try {
			in = new FileInputStream(xmlFile);
			return parseInputStream(in);
		} finally {
			// readFile owns the stream it opens and closes it whether parsing returns or throws;
			// parseInputStream never closes the stream it is given.
			if (in != null) {
				in.close();
			}
		}
	}
	
	public T parseInputStream(InputStream in) throws IOException {
		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect it from the document.
			parser.setInput(in, null);
			// nextTag skips the prolog and whitespace so that readFeed starts on the root start
			// tag, and it throws if something else comes first.
			parser.nextTag();
			return readFeed(parser);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Error while parsing XML: " + e.getMessage());
			throw new IOException(e);
		}
	}
	
	protected abstract T readFeed(XmlPullParser parser) throws XmlPullParserException, IOException;
	
	protected String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder sb = new StringBuilder();
		// Called on a start tag. Text is read only if the next event is TEXT, and nextTag then
		// moves to the end tag. An empty element such as <a/> gives "" and leaves the parser on
		// its end tag.
		int eventType = parser.next();
		if (eventType == XmlPullParser.TEXT) {
			sb.append(parser.getText());
			parser.nextTag();
		}
		return sb.toString();	
	}
	
	protected int readInteger(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder sb = new StringBuilder();
		int eventType = parser.next();
		if (eventType == XmlPullParser.TEXT) {
			sb.append(parser.getText());
			parser.nextTag();
		}		
		
		try {
			// Empty text also fails here, and the NumberFormatException becomes an IOException
			// that names the text.
			return Integer.valueOf(sb.toString());
		}
		catch(NumberFormatException nfe) {
			throw new IOException("Not a valid number: "+sb.toString());
		}
	}
	
	/**
	 * Called on a start tag, it passes over the whole element, children included, and stops on its
	 * end tag. If already on an end tag, it does nothing.
	 */
	protected void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Depth counts open elements. On <a><b/></a> it reads 1, then 2 at <b>, 1 at </b> and 0 at
		// </a>, where the loop stops.
		int depth = parser.getEventType() == XmlPullParser.START_TAG ? 1 : 0;
		while (parser.getEventType() != XmlPullParser.END_TAG || depth > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				depth++;
			} else if (eventType == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
	
	protected String readTextTag(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException  {
        // require checks the event type and name, with null meaning any namespace, and throws
        // XmlPullParserException on a mismatch, so the parser ends on this element's own end tag.
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String ret = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return ret;
	}
	
	protected int readIntegerTag(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException  {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        int ret = readInteger(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return ret;
	}
}
