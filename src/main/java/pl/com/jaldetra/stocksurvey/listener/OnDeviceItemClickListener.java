/*
 * Single-method callback contract through which an implementer receives a BluetoothDevice item.
 */
package pl.com.jaldetra.stocksurvey.listener;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceItemClickListener {

    public void onDeviceItemClick(BluetoothDevice item);
}
