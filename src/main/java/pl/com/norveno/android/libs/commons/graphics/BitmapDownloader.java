/*
 * Downloads an image over an HttpURLConnection and decodes it into a Bitmap. Each fromURL overload
 * funnels into the URL-plus-reuse-bitmap variant. That variant applies one timeout to both
 * connecting and reading, and sends every header added so far. It closes the stream and
 * disconnects on every path. An optional Recyclable parent lets a download be abandoned: if the
 * parent reports being recycled once the response stream is open, null is returned without
 * decoding.
 */
package pl.com.norveno.android.libs.commons.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pl.com.norveno.android.libs.commons.Recyclable;

public class BitmapDownloader {
	
	/**
	 * Fifteen seconds in milliseconds, also used as the read timeout.
	 */
	private static final int CONNECT_TIMEOUT_DEFAULT = 15*1000;
	
	private Recyclable recyclableParent = null;
	
	private Map<String, String> extraHeaders;
	
	private int connectTimeout;
	
	public BitmapDownloader(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		this.extraHeaders = new HashMap<String, String>();
	}
	
	public BitmapDownloader() {
		this(CONNECT_TIMEOUT_DEFAULT);
	}
	
	/**
	 * Add additional HTTP headers, for example "Authorization"
	 */
	public void addHeader(String key, String val) {
		this.extraHeaders.put(key, val);
	}
	
	public void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}
	
	public void setRecyclableParent(Recyclable r) {
		this.recyclableParent = r;
	}
	
	public Bitmap fromURL(String url) throws IOException {
		return fromURL(url, null);
	}

	public Bitmap fromURL(String spec, Bitmap reuseBitmap) throws IOException{
		URL url = new URL(spec);
		return fromURL(url, reuseBitmap);
	}
	
	public Bitmap fromURL(URL url) throws IOException{
		return fromURL(url, null);
	}

    public Bitmap fromURL(URL url, Bitmap reuseBitmap) throws IOException{
    	Bitmap bmp = null;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(connectTimeout);
		if(!this.extraHeaders.isEmpty()) {
			for(Map.Entry<String, String> extHeader : extraHeaders.entrySet()) {
				conn.setRequestProperty(extHeader.getKey(), extHeader.getValue());
			}
		}
		conn.connect();
		try {
			InputStream is = conn.getInputStream();
			try {
				if(wasParentRecycled()) { //parent recyclable was recycled, clean up and return null
					return bmp = null;
				}
				// inBitmap makes the decoder reuse the given bitmap's memory instead of allocating
				// a new one; sampling is fixed at 1 so the image keeps its full size.
				if(reuseBitmap != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inMutable = true;
					opts.inBitmap = reuseBitmap;
					opts.inSampleSize = 1;
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bmp =  BitmapFactory.decodeStream(is, null, opts);
				} else {
					bmp = BitmapFactory.decodeStream(is);
				}
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
		// Null here can also mean BitmapFactory failed to decode the stream.
		return bmp;
    }
    
    private boolean wasParentRecycled() {
    	return ((this.recyclableParent != null) && (this.recyclableParent.isRecycled()));
    }

}
