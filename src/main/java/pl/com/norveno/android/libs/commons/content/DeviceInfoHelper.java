/*
 * Builds two plain-text reports for diagnostics. The first covers the device and OS from Build, a
 * system property and the ActivityManager memory class; the second covers the app's package name,
 * version and build time. Each entry is a tab-indented "Label: value" line, and the app report
 * ends every line with a newline while the device report has none after its last line.
 */
package pl.com.norveno.android.libs.commons.content;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DeviceInfoHelper {

	private static final String NEW_LINE = "\n";
	private static final String TAB_SIGN = "\t";
	
	public static String prepareDeviceInfo(Context ctx){
		
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes.
		int deviceMemoryClass = am.getMemoryClass();
		
		return TAB_SIGN + "Device model: " +  Build.MODEL + NEW_LINE +
				TAB_SIGN + "Device brand: " + Build.BRAND + NEW_LINE +
				TAB_SIGN + "Device product: " + Build.PRODUCT + NEW_LINE +
				TAB_SIGN + "SDK: " + String.valueOf(Build.VERSION.SDK_INT) + NEW_LINE + 
				TAB_SIGN + "OS release version: " + Build.VERSION.RELEASE + NEW_LINE +
				TAB_SIGN + "OS version: " +  System.getProperty("os.version") + NEW_LINE +
				TAB_SIGN + "Display version: " + Build.DISPLAY + NEW_LINE +
				TAB_SIGN + "Device Memory Class: " + deviceMemoryClass;

	}
	
	public static String prepareAppInfo(Context ctx){
		StringBuilder stringBuilder = new StringBuilder();
		try {
			// Flags 0 request no extra package data; if the lookup throws NameNotFoundException,
			// nothing has been appended yet, so an empty string is returned.
			PackageInfo pckgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			stringBuilder.append(TAB_SIGN).append("Name: ").append(pckgInfo.packageName).append(NEW_LINE);
			stringBuilder.append(TAB_SIGN).append("Version Code: ").append(pckgInfo.versionCode).append(NEW_LINE);
			stringBuilder.append(TAB_SIGN).append("Version Name: ").append(pckgInfo.versionName).append(NEW_LINE);
			stringBuilder.append(TAB_SIGN).append("Build time: ").append(prepareBuildTime(ctx)).append(NEW_LINE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		return stringBuilder.toString();
	}
	
	// The modification time of classes.dex in the installed APK serves as the build time.
	private static String prepareBuildTime(Context ctx){
		// Returned unchanged when the APK cannot be opened, when it has no classes.dex entry
		// (getEntry returns null, so getTime throws), or on any other exception.
		String buildTime = "Exception ";
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			try {
				ZipEntry ze = zf.getEntry("classes.dex");
				long time = ze.getTime();
				// getInstance formats with the default locale's short date and time style.
				buildTime = SimpleDateFormat.getInstance().format(new Date(time));
			} finally {
				zf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buildTime;
	}
	

}
