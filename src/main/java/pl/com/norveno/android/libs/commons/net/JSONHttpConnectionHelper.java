package pl.com.norveno.android.libs.commons.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to make common HTTP connections with JSON format.
 *
 * <p>Utility class</p>
 */
public final class JSONHttpConnectionHelper {
	
	/**
	 * Converts string to URL object.  
	 * @param serviceUrl service URL string
	 * @return service URL object
	 * @throws IllegalStateException if serviceUrl is malformed
	 */
	public static URL prepareServiceUrl(String serviceUrl) {
		try {
			return new URL(serviceUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new IllegalStateException("MalformedURLException: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Receives response as JSON object.
	 * @param serviceConnection opened and completely configured connection to service 
	 * @returns response from the service as JSON object
	 * @throws IOException on I/O exception
	 * @throws JSONException on JSON exception
	 */
	public static JSONObject receiveJSONResponse(URLConnection serviceConnection) throws IOException, JSONException {
		String response = JSONHttpConnectionHelper.receiveStringResponse(serviceConnection);
		return (response == null ? null : new JSONObject(response));		
	}
	
	/**
	 * Receives response as string. Could be used to receive
	 * array data or to process error message from the service.
	 * @param serviceConnection opened and completely configured connection to service
	 * @return response from the service as string
	 * @throws IOException on I/O exception
	 */
	public static String receiveStringResponse(URLConnection serviceConnection) throws IOException {
		StringBuilder strBuilder = new StringBuilder();

		BufferedReader inReader = new BufferedReader(new InputStreamReader(serviceConnection.getInputStream(), UTF8_CHARSET));
		try {
			for (String decodedString; ((decodedString = inReader.readLine()) != null);) {
				if (strBuilder.length() > 0) {
					strBuilder.append("\n");
				}
				strBuilder.append(decodedString);					
			}
			
		} finally {
			inReader.close();
		}
		return strBuilder.toString();
	}
	
	/**
	 * Send JSON request.
	 * @param serviceConnection opened and completely configured connection to service
	 * @param jsonRequest JSON object to write
	 * @throws IOException on I/O exception
	 */
	public static void sendJSONRequest(URLConnection serviceConnection, JSONObject jsonRequest) throws IOException {
		OutputStreamWriter outWriter = new OutputStreamWriter(serviceConnection.getOutputStream(), UTF8_CHARSET);
		try {
			outWriter.write(jsonRequest.toString());
		} finally {
			outWriter.close();
		}
	}
	
	/**
	 * UTF8 string character set
	 */
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
}
