/*
 * Stores and reads back one string, the last picker location, in a private preferences file; both
 * methods use the same file name and key, so whatever setLastLocation writes is what
 * getLastLocation returns.
 */
package pl.com.norveno.android.libs.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists last location from FilePicker.
 */
public class FilePickerLocationPersister {
	
	private static final String LAST_LOCATION_KEY = "lastLocation";
	
	private static final String PKG_NAME = "pl.com.norveno.android.filePicker";
	
	public static final String getLastLocation(Context ctx) {
		// Yields null until a location has been stored.
		return ctx.getSharedPreferences(PKG_NAME, Context.MODE_PRIVATE).
			getString(LAST_LOCATION_KEY, null);
	}
	
	public static final void setLastLocation(Context ctx, String lastLocation) {
		SharedPreferences prefs = ctx.getSharedPreferences(PKG_NAME, Context.MODE_PRIVATE);
		// commit() writes to storage before returning; its success flag is ignored.
		prefs.edit().putString(LAST_LOCATION_KEY, lastLocation).commit();
	}

}
