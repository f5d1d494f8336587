/*
 * Sends every stored valuation and survey to a Bluetooth device, one message per request from that
 * device. Two background tasks load the lists, and when the second one arrives, connect() checks
 * or requests Bluetooth permissions and starts listening. The receiver is registered only between
 * onResume and onPause. It answers each AREA request with the next valuation and each RECORDS
 * request with the next survey, using vPos and sPos as cursors and sending a closing packet once a
 * list is used up. An INFO request sends the info message and ends the activity, as does a failed
 * connection.
 */
package pl.com.jaldetra.stocksurvey.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.com.jaldetra.caliper.bluetooth.BluetoothActions;
import pl.com.jaldetra.caliper.bluetooth.BluetoothManager;
import pl.com.jaldetra.caliper.messaging.EXPORT_MSG_TYPE;
import pl.com.jaldetra.caliper.messaging.MessageFactory;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.StockSurveyDbHelper;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;

public class ExportActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult to recognise this Bluetooth permission
     * request.
     */
    private static final int REQUEST_BLUETOOTH = 101;

    /**
     * Index of the next valuation to send on an AREA request; it only grows and is never reset
     * while the activity lives.
     */
    private int vPos = 0;
    /**
     * Index of the next survey to send on a RECORDS request, advanced the same way as vPos.
     */
    private int sPos = 0;

    /**
     * Filled by the load tasks and null until then; each task checks the other list for null to
     * tell whether both are ready.
     */
    private ArrayList<Valuation> valuations;
    private ArrayList<Survey> surveys;

    private LocalBroadcastManager broadcastManager;

    private TextView connLabelTxt;
    private ProgressBar connProgressBar;
    private ProgressBar headProgressBar;
    private ProgressBar posProgressBar;
    private ImageView connImg;
    private ImageView headImg;
    private ImageView posImg;
    private LinearLayout headLay;
    private LinearLayout posLay;
    private LinearLayout finishLay;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        connLabelTxt = (TextView) findViewById(R.id.conn_label_txt);
        connProgressBar = (ProgressBar) findViewById(R.id.conn_progress);
        headProgressBar = (ProgressBar) findViewById(R.id.head_progress);
        posProgressBar = (ProgressBar) findViewById(R.id.pos_progress);

        connImg = (ImageView) findViewById(R.id.conn_img);
        headImg = (ImageView) findViewById(R.id.head_img);
        posImg = (ImageView) findViewById(R.id.pos_img);

        headLay = (LinearLayout) findViewById(R.id.head_lay);
        posLay = (LinearLayout) findViewById(R.id.pos_lay);
        finishLay = (LinearLayout) findViewById(R.id.finish_lay);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.export_data);

        // The result is set to OK up front, so the caller gets RESULT_OK however the activity
        // ends.
        setResult(RESULT_OK);

        // Both lists stay null until their tasks reach onPostExecute() on the main thread, so
        // listening starts only once both are there.
        loadSurveys(getApplicationContext());
        loadValuations(getApplicationContext());

        // Any earlier Bluetooth session is cancelled here. Listening can start only later, from a
        // load task's onPostExecute on the main thread, which runs after onCreate returns.
        BluetoothManager.cancel();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onResume() {
        // to zapobiegnie wygaszaniu automatycznemu ekranu
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The same receiver is registered once per action. The single unregisterReceiver call in
        // onPause removes all three registrations, so broadcasts that arrive while paused are not
        // handled.
        broadcastManager
                .registerReceiver(receiver, new IntentFilter(BluetoothActions.ACTION_CONNECTION_FAILED));

        broadcastManager
                .registerReceiver(receiver, new IntentFilter(BluetoothActions.ACTION_CONNECTION_SUCCESS));

        broadcastManager
                .registerReceiver(receiver, new IntentFilter(BluetoothActions.ACTION_MESSAGE_RECEIVED));

        super.onResume();
    }

    @Override protected void onPause() {
        // i odblokowanie po wyjsciu z aktywnosci
        broadcastManager.unregisterReceiver(receiver);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
    }

    /**
     * ************************** PROSBA O PRAWA *************************** *
     */

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // granted starts true, so an empty result array, as when the request is interrupted, also
        // leads to connect(). connect() then checks the permissions again and re-requests any that
        // are missing.
        boolean granted = true;
        switch (requestCode) {
            case REQUEST_BLUETOOTH:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                // jesli bylo nadane to polacz z urzadzeniem
                if (granted) {
                    connect();
                }
                break;
        }
    }

    private void connect() {

        int bluetooth = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
        int bluetoothAdmin =
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);

        // With both permissions present, listening starts at once; otherwise only the missing ones
        // are requested, and connect() is re-entered from onRequestPermissionsResult.
        if (bluetooth == PackageManager.PERMISSION_GRANTED
                && bluetoothAdmin == PackageManager.PERMISSION_GRANTED) {
            BluetoothManager.startListening(this);
        } else {
            ArrayList<String> permissions = new ArrayList<>();
            if (bluetooth != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH);
            }
            if (bluetoothAdmin != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
            ActivityCompat.requestPermissions(
                    this, permissions.toArray(new String[permissions.size()]), REQUEST_BLUETOOTH);
        }
    }

    /**
     * ************************** BROADCAST RECEIVER *************************** *
     */

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A failed connection ends the export screen after a short notice.
            if (action.equals(BluetoothActions.ACTION_CONNECTION_FAILED)) {
                Toast.makeText(ExportActivity.this, R.string.connection_broken, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else if (action.equals(BluetoothActions.ACTION_CONNECTION_SUCCESS)) {
                connLabelTxt.setText(R.string.exporting_data);
            } else if (action.equals(BluetoothActions.ACTION_MESSAGE_RECEIVED)) {

                EXPORT_MSG_TYPE type =
                        (EXPORT_MSG_TYPE) intent.getSerializableExtra(BluetoothActions.MESSAGE_EXPORT_EXTRA);
                byte[] msg;

                // The device drives the order: AREA requests until the valuations are used up,
                // then RECORDS requests, then INFO.
                switch (type) {
                    // Every AREA request also refreshes the connection and header views, so the
                    // first one marks the link as up.
                    case AREA:
                        connLabelTxt.setText(R.string.connected);
                        connProgressBar.setVisibility(View.GONE);
                        connImg.setVisibility(View.VISIBLE);
                        headLay.setVisibility(View.VISIBLE);

                        // Example with two valuations: the first two AREA requests send valuations
                        // 0 and 1. The third sends packetArea to close the list and shows the
                        // records section, and any later AREA request sends packetArea again.
                        if (vPos < valuations.size()) {
                            Valuation v = valuations.get(vPos);
                            msg = MessageFactory.createExportAreaMessage(v.getId(), v.getAddress());
                            BluetoothManager.sendMessage(msg);
                            vPos++;
                        } else {
                            BluetoothManager.sendMessage(MessageFactory.packetArea);

                            headProgressBar.setVisibility(View.GONE);
                            headImg.setVisibility(View.VISIBLE);
                            posLay.setVisibility(View.VISIBLE);
                        }

                        break;
                    case RECORDS:
                        if (sPos < surveys.size()) {
                            Survey s = surveys.get(sPos);

                            // Measurements are sent as whole numbers; intValue truncates toward
                            // zero, so 23.9 becomes 23.
                            int diameter1 = Float.valueOf(s.getDiameter1()).intValue();
                            int diameter2 = Float.valueOf(s.getDiameter2()).intValue();
                            int height = Float.valueOf(s.getHeight()).intValue();

                            msg = MessageFactory.createExportRecordMessage(
                                    s.getValuationId(),
                                    s.getId(),
                                    s.getCutType(),
                                    s.getSpecies(),
                                    s.getAssortment(),
                                    diameter1,
                                    diameter2,
                                    height,
                                    s.getStandFloor());
                            BluetoothManager.sendMessage(msg);
                            sPos++;
                        } else {
                            // Once every survey is sent, packetRecords closes the list and the
                            // finish section is shown; as with AREA, later RECORDS requests repeat
                            // this branch.
                            BluetoothManager.sendMessage(MessageFactory.packetRecords);

                            Toast.makeText(ExportActivity.this, R.string.export_completed, Toast.LENGTH_SHORT)
                                    .show();

                            posProgressBar.setVisibility(View.GONE);
                            posImg.setVisibility(View.VISIBLE);
                            finishLay.setVisibility(View.VISIBLE);
                        }

                        break;
                    case INFO:
                        // The info message is sent before finish(), ending the exchange at the
                        // device's request.
                        msg = MessageFactory.createExportInfoMessage();
                        BluetoothManager.sendMessage(msg);

                        finish();

                        break;
                }
            }
        }
    };

    /**
     * ************************** METODY ASYNC *************************** *
     */

    public void loadSurveys(Context context) {
        // From Honeycomb on, both loads run on the thread pool, so the survey and valuation
        // queries can overlap instead of queueing on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadSurveysTask(context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadSurveysTask(context).execute();
        }
    }

    public void loadValuations(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadValuationsTask(context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadValuationsTask(context).execute();
        }
    }

    /**
     * ************************** TASKI ASYNC *************************** *
     */

    private class LoadSurveysTask extends AsyncTask<Void, Void, ArrayList<Survey>> {

        private Context context;

        LoadSurveysTask(Context context) {
            this.context = context;
        }

        @Override protected ArrayList<Survey> doInBackground(Void... params) {
            StockSurveyDbHelper helper = new StockSurveyDbHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            return SQLQueries.getAllSurveys(context, db);
        }

        /**
         * Both onPostExecute methods run on the main thread, so they cannot interleave. Whichever
         * finishes second finds the other list set and calls connect() once, provided both queries
         * return lists.
         */
        @Override protected void onPostExecute(ArrayList<Survey> surveys) {
            ExportActivity.this.surveys = surveys;
            if (valuations != null) {
                connect();
            }
        }
    }

    private class LoadValuationsTask extends AsyncTask<Void, Void, ArrayList<Valuation>> {

        private Context context;

        LoadValuationsTask(Context context) {
            this.context = context;
        }

        @Override protected ArrayList<Valuation> doInBackground(Void... params) {
            StockSurveyDbHelper helper = new StockSurveyDbHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            return SQLQueries.getValuations(db);
        }

        /**
         * Mirror of LoadSurveysTask.onPostExecute with the roles swapped: it stores the
         * valuations, then connects only if the surveys are already there.
         */
        @Override protected void onPostExecute(ArrayList<Valuation> valuations) {
            ExportActivity.this.valuations = valuations;
            if (surveys != null) {
                connect();
            }
        }
    }
}
