/*
 * Stand-in for the maker's licence client, which no registry serves. It registers the app with
 * a licence server stand-in that always refuses, and logs the refusal.
 */
package pl.com.norveno.android.libs.applicenseclient.modules;

import android.content.Context;
import android.util.Log;

public final class AppLicenseRegistrationModule {

    private static final String TAG = AppLicenseRegistrationModule.class.getSimpleName();

    public static void registerInstance(Context context) {
        Log.w(TAG, "Licence registration of " + context.getPackageName()
                + " refused: the licence server stand-in accepts no registration");
    }
}
