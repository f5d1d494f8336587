/*
 * Sets up the stored settings, the Bluetooth layer and license registration before the framework's
 * own onCreate runs, so these static services exist before any activity starts.
 */
package pl.com.jaldetra.stocksurvey;

import android.app.Application;

import pl.com.jaldetra.caliper.bluetooth.BluetoothManager;
import pl.com.norveno.android.libs.applicenseclient.modules.AppLicenseRegistrationModule;

public class App extends Application {

    @Override
    public void onCreate() {
        Properties.initialize(this);
        BluetoothManager.initialize(this);
        AppLicenseRegistrationModule.registerInstance(this);
        super.onCreate();
    }
}
