/*
 * Wraps the default Bluetooth adapter in one static instance and reports everything that happens
 * to the app as LocalBroadcastManager broadcasts named in BluetoothActions. initialize must run
 * before the other static calls, which read the instance it creates. For discovery, connect sends
 * ACTION_ENABLE_BT locally, the receiver starts discovery, and each system ACTION_FOUND is stored
 * and rebroadcast as ACTION_DEVICE_FOUND. A link runs inside ConnectTask, an AsyncTask that either
 * connects to a device as a client or accepts one as a server. It then reads fixed-length frames
 * and broadcasts them or answers them, and reconnects or accepts again when the link drops.
 * Connection state reaches the app from onProgressUpdate, and sendMessage writes through the
 * current task's output stream.
 */
package pl.com.jaldetra.caliper.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import pl.com.jaldetra.caliper.messaging.EXPORT_MSG_TYPE;
import pl.com.jaldetra.caliper.messaging.Message;
import pl.com.jaldetra.caliper.messaging.MessageFactory;

public class BluetoothManager {

    /**
     * Set by initialize; calling it again replaces the instance and registers a fresh receiver.
     */
    private static BluetoothManager instance;

    private static final String TAG = BluetoothManager.class.getSimpleName();

    /**
     * Request code the calling activity receives in onActivityResult for the enable-Bluetooth
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 100;

    /**
     * Null on hardware without Bluetooth, which is why the public calls check it.
     */
    private BluetoothAdapter bluetoothAdapter;
    private LocalBroadcastManager broadcastManager;
    private Context context;
    /**
     * Every discovery report is appended, so a device reported twice appears twice.
     */
    private ArrayList<BluetoothDevice> devices;
    /**
     * The most recently started task; sendMessage and cancel act only on this one.
     */
    private ConnectTask connectTask;

    /**
     * The receiver is registered twice because local ACTION_ENABLE_BT goes through
     * LocalBroadcastManager, while the system's ACTION_FOUND only reaches a receiver registered on
     * a Context.
     */
    public static void initialize(Context context) {
        instance = new BluetoothManager();
        instance.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        instance.broadcastManager = LocalBroadcastManager.getInstance(context);
        instance.context = context;
        instance.devices = new ArrayList<>();
        instance.registerReceivers();
    }

    private void registerReceivers() {
        broadcastManager.registerReceiver(receiver, new IntentFilter(BluetoothActions.ACTION_ENABLE_BT));
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    /**
     * There are three outcomes. With the adapter off, the user is asked to enable it and discovery
     * is not started. With it on and withDiscovery true, a local broadcast makes the receiver
     * start discovery. With it on and withDiscovery false, nothing happens. Without initialize or
     * an adapter this is a no-op.
     */
    public static void connect(Activity activity, boolean withDiscovery) {
        if (instance != null && instance.bluetoothAdapter != null) {
            if (!instance.bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else if (withDiscovery) {
                Intent intent = new Intent(BluetoothActions.ACTION_ENABLE_BT);
                instance.broadcastManager.sendBroadcast(intent);
            }
        }
    }

    public static boolean isEnabled() {
        return instance != null
                && instance.bluetoothAdapter != null
                && instance.bluetoothAdapter.isEnabled();
    }


    /**
     * Does nothing while the static connected flag is set, so a second client task is not started
     * over a live link. getRemoteDevice rejects a malformed address with IllegalArgumentException.
     * On API 11 and later the thread pool is used so this long-running task does not hold the
     * serial AsyncTask executor.
     */
    public static void connectToDevice(String address) {
        if (instance.bluetoothAdapter != null
                && !ConnectTask.isConnected()) {
            BluetoothDevice device = instance.bluetoothAdapter.getRemoteDevice(address);
            instance.connectTask = new ConnectTask(device, instance.bluetoothAdapter, instance.broadcastManager, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                instance.connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                instance.connectTask.execute();
            }
        }
    }

    /**
     * Discoverable duration 0 asks for the device to stay discoverable indefinitely. The task is
     * built with a null device because server mode takes its peer from accept.
     */
    public static void startListening(Context context) {
        if (instance.bluetoothAdapter != null && !ConnectTask.isConnected()) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            context.startActivity(discoverableIntent);

            instance.connectTask = new ConnectTask(null, instance.bluetoothAdapter, instance.broadcastManager, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                instance.connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                instance.connectTask.execute();
            }
        }
    }

    /**
     * Does not cancel the AsyncTask; stopReading clears the loop flag and closes the sockets,
     * which unblocks accept, connect or read on the background thread.
     */
    public static void cancel() {
        if (instance != null && instance.connectTask != null) {
            instance.connectTask.stopReading();
        }
    }

    /**
     * Returns false only with no task or on IOException. Before a connection has produced an
     * output stream, write does nothing and this still returns true, so true does not prove the
     * bytes left the device.
     */
    public static boolean sendMessage(Message message) {
        if (instance.connectTask != null) {
            try {
                instance.connectTask.write(message.getBytes());
                Log.d(TAG, "Sending message: " + message.toString());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same contract as the Message overload, for frames already encoded.
     */
    public static boolean sendMessage(byte[] bytes) {
        if (instance.connectTask != null) {
            try {
                instance.connectTask.write(bytes);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Used by ConnectTask to get a fresh BluetoothDevice for the same address before retrying.
     */
    @Nullable
    private static BluetoothDevice getDeviceByAddress(String address) {
        if (instance.bluetoothAdapter != null) {
            return instance.bluetoothAdapter.getRemoteDevice(address);
        } else {
            return null;
        }
    }

    /**
     * One receiver serves both registrations and runs on the main thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction is assumed non-null; both registered filters carry an action.
            if (action.equals(BluetoothActions.ACTION_ENABLE_BT)) {
                bluetoothAdapter.startDiscovery();
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                // Send broadcast about discovering new device.
                Intent discoveryIntent = new Intent(BluetoothActions.ACTION_DEVICE_FOUND);
                discoveryIntent.putExtra(BluetoothActions.DEVICE_EXTRA, device);
                broadcastManager.sendBroadcast(discoveryIntent);
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
        super.finalize();
    }

    /**
     * Progress values are the status strings below; onProgressUpdate turns each into a broadcast.
     * The connected flag is static, so it is shared by every task instance.
     */
    private static class ConnectTask extends AsyncTask<Void, String, String> {

        private static final String CONNECTION_SUCCESS = "CONNECTION_SUCCESS";
        private static final String CONNECTION_FAILED = "CONNECTION_FAILED";
        private static final String CONNECTION_BROKEN = "CONNECTION_BROKEN";
        private static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";

        private static final String TAG = ConnectTask.class.getSimpleName();

        /**
         * Measured from the start of a client-mode doInBackground and checked only after a failed
         * attempt.
         */
        private static final long TIMEOUT = 15 * 1000;  // 15 seconds

        private String address;
        private BluetoothDevice device;
        private BluetoothAdapter bluetoothAdapter;
        private BluetoothSocket socket;
        private BluetoothServerSocket serverSocket;
        /**
         * Volatile because stopReading writes it from the caller's thread while the background
         * loop reads it.
         */
        private volatile boolean reading;
        private boolean listen;
        private OutputStream outputStream;
        private InputStream inputStream;
        private long startTime;
        private static boolean connected = false;

        private LocalBroadcastManager broadcastManager;

        /**
         * device may be null only when listen is true; in client mode its address is kept so a
         * later retry can look the device up again.
         */
        ConnectTask(BluetoothDevice device, BluetoothAdapter bluetoothAdapter,
                    LocalBroadcastManager broadcastManager, boolean listen) {
            this.device = device;
            this.listen = listen;
            if (!listen) {
                this.address = device.getAddress();
            }

            this.bluetoothAdapter = bluetoothAdapter;
            this.broadcastManager = broadcastManager;
            this.reading = true;
        }

        @Override
        protected void onPreExecute() {
            // Reset here as well so the loop starts running even if stopReading was called on this
            // object before execution.
            reading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (!listen) {
                // Ongoing discovery slows RFCOMM connections, so it is stopped before the first
                // connect.
                bluetoothAdapter.cancelDiscovery();
                startTime = System.currentTimeMillis();
            } else {
                try {
                    // Registers a service record under this class's simple name; a client must use
                    // the same UUID to reach this accept.
                    serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(
                            BluetoothManager.class.getSimpleName(), UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning ends the task, and onPostExecute then calls stopReading.
                    publishProgress(CONNECTION_FAILED);
                    return null;
                }
            }

            // Each pass makes one connect or accept attempt, then reads until the link drops. The
            // loop ends on stopReading, when no socket can be created or accepted, or on timeout.
            while (reading) {
                if (!listen) {
                    // A new socket is created for each attempt; a socket that failed to connect is
                    // not reused.
                    socket = getSocket(device);
                    if (socket == null) {
                        publishProgress(CONNECTION_FAILED);
                        break;
                    }
                } else {
                    try {
                        // Blocks until a client connects or stopReading closes serverSocket, which
                        // throws here and ends the loop.
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                if (socket != null) {
                    try {
                        if (!listen) {
                            // Blocks until the link is up or fails; only the client side connects,
                            // since an accepted socket is already connected.
                            socket.connect();
                        }
                        outputStream = socket.getOutputStream();
                        // Delivered later on the main thread, so connected becomes true after this
                        // returns, not at once.
                        publishProgress(CONNECTION_SUCCESS);

                        // Returns once the link drops, and the loop then connects or accepts
                        // again. This path skips the timeout check, so a link that worked and then
                        // dropped is retried without limit.
                        readFromSocket(socket);
                    } catch (IOException e) {
                        Log.e(TAG, "doInBackground(...) - IOException: " + e.toString());
                        e.printStackTrace();
                        // When reading is false, the IOException came from stopReading closing the
                        // socket, so the loop must end instead of retrying.
                        if (reading) {
                            try {
                                socket.close();
                                // Short pause so a failing device is not hammered with
                                // back-to-back connects.
                                Thread.sleep(500);
                                if (!listen) {
                                    device = getDeviceByAddress(address);
                                    // The timeout check runs after the pause. For example, started
                                    // at 0 ms, attempts keep failing and retrying until the first
                                    // failure found at or after 15000 ms publishes
                                    // CONNECTION_TIMEOUT.
                                    if (startTime + TIMEOUT <= System.currentTimeMillis()) {
                                        publishProgress(CONNECTION_TIMEOUT);
                                        break;
                                    }
                                }
                            } catch (InterruptedException ex) {
                                Log.w(TAG, "Sleep was interrupted: " + ex.getMessage());
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the caller's thread for sendMessage and on the background thread for export info
         * replies.
         */
        void write(byte[] message) throws IOException {
            if (outputStream != null) {
                outputStream.write(message);
            }
        }

        /**
         * Calls createInsecureRfcommSocket on channel 1 through reflection. Any failure, such as
         * the method not existing, yields null, and doInBackground reports that as
         * CONNECTION_FAILED.
         */
        private BluetoothSocket getSocket(BluetoothDevice device) {
            BluetoothSocket socket = null;
            try {
                Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                socket = (BluetoothSocket) m.invoke(device, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return socket;
        }

        private void readFromSocket(BluetoothSocket socket) {
            try {
                try {
                    inputStream = socket.getInputStream();
                    while (reading && !isCancelled() && socket.isConnected()) {
                        // Each frame is read whole, even when it arrives over several reads: an
                        // export request has 5 bytes, a survey 13 and a configuration
                        // confirmation 7; any other first byte is passed on alone.
                        byte[] buffer = new byte[13];
                        while (!isCancelled() && socket.isConnected()) {
                            try {
                                // DataInputStream does no buffering of its own, so wrapping the
                                // same stream afresh for each frame loses no bytes between frames.
                                DataInputStream frameStream = new DataInputStream(inputStream);
                                frameStream.readFully(buffer, 0, 1);
                                // In client mode, a first byte of SURVEY gives 13 and readFully
                                // then fetches 12 more bytes; CONFIGURATION_CONFIRMATION gives 7;
                                // anything else gives 1. In server mode the length is always
                                // packetArea.length. The length must lie between 1 and the 13-byte
                                // buffer, or readFully throws.
                                int frameLength = listen ? MessageFactory.packetArea.length
                                        : buffer[0] == Message.SURVEY ? 13
                                        : buffer[0] == Message.CONFIGURATION_CONFIRMATION ? 7 : 1;
                                frameStream.readFully(buffer, 1, frameLength - 1);
                                if (!listen) {
                                    // Decodes the whole 13-byte buffer with the platform default
                                    // charset before parsing.
                                    String msg = new String(buffer);
                                    Message message = MessageFactory.parseMessage(msg);
                                    Intent messageIntent = new Intent(BluetoothActions.ACTION_MESSAGE_RECEIVED);
                                    messageIntent.putExtra(BluetoothActions.MESSAGE_EXTRA, message);
                                    instance.broadcastManager.sendBroadcast(messageIntent);
                                    Log.d(TAG, "Message received: " + message.toString());
                                } else {
                                    // An unrecognised request returns null and is dropped without
                                    // a reply.
                                    EXPORT_MSG_TYPE msgType = MessageFactory.parseMessage(buffer);
                                    if (msgType != null) {
                                        switch (msgType) {
                                            case INFO:
                                                // Info requests are answered straight from the read
                                                // thread without involving the app.
                                                byte[] infoMessage = MessageFactory.createExportInfoMessage();
                                                write(infoMessage);
                                                break;
                                            case RECORDS:
                                            case AREA:
                                                // The app must supply the record or area data
                                                // itself, presumably through sendMessage.
                                                Intent messageIntent = new Intent(BluetoothActions.ACTION_MESSAGE_RECEIVED);
                                                messageIntent.putExtra(BluetoothActions.MESSAGE_EXPORT_EXTRA, msgType);
                                                instance.broadcastManager.sendBroadcast(messageIntent);
                                                break;
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // The link dropped: doInBackground connects or accepts again.
                                return;
                            }
                        }
                    }
                } finally {
                    // Runs whenever reading ends, including the early return, so the streams are
                    // closed and the static flag cleared before any reconnect.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    connected = false;
                }
            } catch (IOException e) {
                // Only a failure to close a stream lands here, and it is reported as a broken
                // connection.
                Log.e(TAG, "readFromSocket(...) - IOException: " + e.toString());
                publishProgress(CONNECTION_BROKEN);
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread. CONNECTION_BROKEN is reported with the same failed action
            // as CONNECTION_FAILED, and only CONNECTION_SUCCESS sets connected.
            String value = values[0];
            switch (value) {
                case CONNECTION_SUCCESS:
                    Intent successIntent = new Intent(BluetoothActions.ACTION_CONNECTION_SUCCESS);
                    broadcastManager.sendBroadcast(successIntent);
                    connected = true;
                    break;
                case CONNECTION_FAILED:
                    Intent failedIntent = new Intent(BluetoothActions.ACTION_CONNECTION_FAILED);
                    broadcastManager.sendBroadcast(failedIntent);
                    connected = false;
                    break;
                case CONNECTION_BROKEN:
                    Intent brokenIntent = new Intent(BluetoothActions.ACTION_CONNECTION_FAILED);
                    broadcastManager.sendBroadcast(brokenIntent);
                    connected = false;
                    break;
                case CONNECTION_TIMEOUT:
                    Intent timeoutIntent = new Intent(BluetoothActions.ACTION_CONNECTION_TIMEOUT);
                    broadcastManager.sendBroadcast(timeoutIntent);
                    connected = false;
                    break;
            }
            super.onProgressUpdate(values);
        }

        /**
         * Safe to call from any thread. Closing the sockets is what wakes a blocked accept,
         * connect or read, and the cleared flag stops doInBackground from retrying.
         */
        void stopReading() {
            reading = false;
            connected = false;
            closeBtSocket();
        }

        private void closeBtSocket() {
            // Only socket is cleared afterwards; serverSocket keeps its closed reference.
            if (socket != null || serverSocket != null) {
                try {
                    long t = System.currentTimeMillis();
                    if (socket != null) {
                        socket.close();
                    }
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                    Log.w(TAG, "closing: " + String.valueOf(System.currentTimeMillis() - t));

                } catch (IOException ex) {
                    Log.w(TAG, "BluetoothRangefinderReaderTask.onCancelled() - IOException: "
                            + ex.getMessage());
                }
                // Cleared so that a second stopReading, for example from onPostExecute after
                // cancel, skips the close.
                socket = null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            stopReading();
        }

        @Override
        protected void onCancelled() {
            connected = false;
            super.onCancelled();
        }

        /**
         * connectToDevice and startListening read this flag to refuse starting a second task.
         */
        static boolean isConnected() {
            return connected;
        }

        /**
         * Lets code outside the task override the shared flag, for example after handling a
         * disconnect elsewhere.
         */
        public static void setConnected(boolean connected) {
            ConnectTask.connected = connected;
        }
    }
}
