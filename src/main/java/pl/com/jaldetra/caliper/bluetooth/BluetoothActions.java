/*
 * Defines the intent action names and extra keys that BluetoothManager uses to tell the app about
 * discovery, connection state and incoming messages.
 */
package pl.com.jaldetra.caliper.bluetooth;

public class BluetoothActions {

    /**
     * Every action shares this prefix, built from the class's Package object and simple name.
     */
    private static final String PREFIX = BluetoothActions.class.getPackage() + "."
            + BluetoothActions.class.getSimpleName() + ".";

    public static final String ACTION_ENABLE_BT = PREFIX + "ACTION_ENABLE_BT";
    public static final String ACTION_DEVICE_FOUND = PREFIX + "ACTION_DEVICE_FOUND";
    public static final String ACTION_MESSAGE_RECEIVED = PREFIX + "ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_CONNECTION_SUCCESS = PREFIX + "ACTION_CONNECTION_SUCCESS";
    public static final String ACTION_CONNECTION_FAILED = PREFIX + "ACTION_CONNECTION_FAILED";
    public static final String ACTION_CONNECTION_TIMEOUT = PREFIX + "ACTION_CONNECTION_TIMEOUT";

    /**
     * Carries the found BluetoothDevice with ACTION_DEVICE_FOUND.
     */
    public static final String DEVICE_EXTRA = "DEVICE_EXTRA";
    /**
     * Carries a parsed Message with ACTION_MESSAGE_RECEIVED; in server mode MESSAGE_EXPORT_EXTRA
     * carries the request type instead.
     */
    public static final String MESSAGE_EXTRA = "MESSAGE_EXTRA";
    public static final String MESSAGE_EXPORT_EXTRA = "MESSAGE_EXPORT_EXTRA";

}
