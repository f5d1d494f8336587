/*
 * Shows a dialog listing Bluetooth devices as they are reported and stores the MAC address of the
 * one the user confirms. The constructor loads the saved address from Properties and shows it as
 * the summary. Opening the dialog builds the list, registers one receiver with two sources, then
 * calls BluetoothManager.cancel and connect. Each reported device is appended to the list that the
 * adapter shares. Closing the dialog unregisters both sources, empties the list and writes the
 * address to Properties and to this preference's stored value.
 */
package pl.com.jaldetra.stocksurvey.activity.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;

import pl.com.jaldetra.caliper.bluetooth.BluetoothActions;
import pl.com.jaldetra.caliper.bluetooth.BluetoothManager;
import pl.com.jaldetra.stocksurvey.Properties;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.adapter.DevicesAdapter;
import pl.com.jaldetra.stocksurvey.listener.OnDeviceItemClickListener;

public class DevicePreference extends DialogPreference {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LocalBroadcastManager broadcastManager;
    private String address;

    private DevicesAdapter adapter;
    private ArrayList<BluetoothDevice> devices;

    public DevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        address = "";
        broadcastManager = LocalBroadcastManager.getInstance(context);
        devices = new ArrayList<>();
        // The summary shows the stored address from the start, before the dialog has ever been
        // opened.
        address = Properties.getMacAddress();
        setSummary(address);
    }

    /**
     * One receiver serves two registrations: device-found intents come through the local broadcast
     * manager and discovery-finished through the context. Devices are appended without a check, so
     * a device reported twice is listed twice. The adapter must already exist, which holds because
     * it is created before either registration.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothActions.ACTION_DEVICE_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothActions.DEVICE_EXTRA);
                devices.add(device);
                adapter.notifyDataSetChanged();
            } else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getContext(), R.layout.dialog_devices, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.devices_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DevicesAdapter(devices, new OnDeviceItemClickListener() {
            @Override
            public void onDeviceItemClick(final BluetoothDevice device) {

                // Confirming closes both this prompt and the device dialog and records the chosen
                // address; cancelling leaves the list open for another pick.
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.device_selected, device.getName()))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getDialog().dismiss();
                                setSummary(device.getAddress());
                                // Only the field changes here; onDialogClosed writes it to
                                // Properties and to the stored preference.
                                address = device.getAddress();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        recyclerView.setAdapter(adapter);
        broadcastManager.registerReceiver(receiver, new IntentFilter(BluetoothActions.ACTION_DEVICE_FOUND));
        // The end of discovery is a system broadcast, which the local manager never delivers.
        getContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Any earlier session is cancelled before connect is called again. The cast requires the
        // preference's context to be an Activity, otherwise it throws ClassCastException.
        BluetoothManager.cancel();
        BluetoothManager.connect((Activity) getContext(), true);
        return view;
    }

    /**
     * super must run first so that getDialog returns the built dialog. The positive button is
     * hidden because a pick is made by tapping a list row and confirming in the prompt.
     */
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setVisibility(View.GONE);
    }

    /**
     * Each registration made in onCreateDialogView is undone here, and the list is cleared so the
     * next opening starts empty. The address is saved whatever positiveResult is, so closing
     * without confirming writes back the previous value.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        broadcastManager.unregisterReceiver(receiver);
        getContext().unregisterReceiver(receiver);
        devices.clear();
        Properties.setMacAddress(address);
        persistString(address);
        super.onDialogClosed(positiveResult);
    }

}
