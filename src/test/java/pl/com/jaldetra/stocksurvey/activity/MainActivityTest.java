/*
 * Drives the main screen end to end under Robolectric. Valuations and surveys are seeded into the
 * database through TestSupport helpers, the activity is started, and each test polls with waitFor
 * until the asynchronous loads have filled the two RecyclerView lists before it asserts on rows.
 * Child screens are opened from the intent the main activity started for a result, run from that
 * intent, and their result is handed back with returnResult. Bluetooth links are reached by
 * reflection into the BluetoothManager singleton's connectTask. tearDown clears both process-wide
 * singletons so nothing carries into the next test.
 */
package pl.com.jaldetra.stocksurvey.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import pl.com.jaldetra.caliper.bluetooth.BluetoothManager;
import pl.com.jaldetra.caliper.messaging.MessageFactory;
import pl.com.jaldetra.stocksurvey.Properties;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.TestSupport;
import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;
import pl.com.jaldetra.stocksurvey.fragment.SurveysFragment;
import pl.com.jaldetra.stocksurvey.fragment.ValuationsFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.jaldetra.stocksurvey.TestSupport.db;
import static pl.com.jaldetra.stocksurvey.TestSupport.survey;
import static pl.com.jaldetra.stocksurvey.TestSupport.valuation;
import static pl.com.jaldetra.stocksurvey.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bluetooth address the tests use as the caliper: it is saved as the connection target, picked
     * in settings, and used to create remote devices for hand-made sockets.
     */
    private static final String CALIPER = "00:11:22:33:44:55";
    /**
     * Text of the first cut type, read in setUp from the current application's resources; every
     * valuation seeded in this class uses it.
     */
    private String cutType;

    @Before
    public void setUp() {
        cutType = RuntimeEnvironment.getApplication().getString(R.string.cut_type_1);
    }

    @After
    public void tearDown() {
        // The BluetoothManager singleton outlives a single test, and the tests read its
        // connectTask field, so it is cancelled here before the next test starts.
        BluetoothManager.cancel();
        // A process-wide singleton: the next test's app gets a new one, without this test's receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Finds the RecyclerView inside the fragment hosted at fragmentId. This only works after the
     * activity is set up and the fragment has inflated its view; before that getView() returns
     * null.
     */
    private static RecyclerView list(MainActivity activity, int fragmentId) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(fragmentId)
                .getView().findViewById(R.id.recycler);
    }

    private static View valuationRow(MainActivity activity, int position) {
        // Positions count laid-out child views, not adapter positions. The two match here only
        // because every seeded row fits on screen.
        return list(activity, R.id.valuations_fragment).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The radio button marks the selected valuation, which is the one whose surveys the surveys
     * list shows.
     */
    private static boolean checked(MainActivity activity, int position) {
        return ((RadioButton) valuationRow(activity, position).findViewById(R.id.radio_btn)).isChecked();
    }

    private static int rows(MainActivity activity, int fragmentId) {
        // Counts child views, so it stays 0 until the background load has filled the adapter and a
        // layout pass has run. That is why the tests poll it through waitFor instead of asserting
        // on it once.
        return list(activity, fragmentId).getChildCount();
    }

    /** Runs the screen that the main activity started and hands its result back. */
    private static <T extends Activity> T open(MainActivity main, Class<T> type) {
        // The intent is peeked, not popped, so returnResult can later take the same intent off the
        // queue when it delivers the child's result.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The child is built from that exact intent so it sees the extras the main activity put
        // in. setup() then drives it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Requires that open() peeked this child's intent and that nothing else was started for a
     * result in between. Otherwise the intent popped here belongs to another screen.
     */
    private static void returnResult(MainActivity main, Activity child) throws Exception {
        waitFor(child::isFinishing);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Two activities built separately are not linked, so the child's result code and data are
        // fed into the main activity by hand.
        shadowOf(main).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static Object connectTask() {
        // Returns null until the manager has started a task. The tests poll this field and the
        // task's own fields rather than calling into the manager.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BluetoothManager.class, "instance"),
                "connectTask");
    }

    @Test
    public void startShowsValuationsAndTheLastSelectedOnesSurveys() throws Exception {
        valuation("1     0001AA", cutType, 0);
        Valuation second = valuation("12    0345AB", cutType, 1);
        survey(second, "Db", 30);
        // Storing the second valuation as the last one selected makes the main screen select it on
        // start and list its single Db survey.
        Properties.setLastValuationId(second.getId());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Both lists load off the main thread. Waiting on both counts together keeps the test from
        // asserting against a half-filled screen.
        waitFor(() -> rows(activity, R.id.valuations_fragment) == 2 && rows(activity, R.id.surveys_fragment) == 1);

        assertEquals("1-0001-AA", text(valuationRow(activity, 0), R.id.valuation_name_txt));
        assertEquals("12-0345-AB", text(valuationRow(activity, 1), R.id.valuation_name_txt));
        assertFalse(checked(activity, 0));
        assertTrue(checked(activity, 1));
        assertEquals("Db", text(list(activity, R.id.surveys_fragment).getChildAt(0), R.id.species_txt));
        assertEquals(4, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        // The licence stand-in refuses, as the licence server always did here.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log ->
                log.type == Log.WARN && log.msg.contains("refused")));
    }

    @Test
    public void selectedValuationListsItsSurveysAndStaysSelectedAfterRestart() throws Exception {
        Valuation first = valuation("1     0001AA", cutType, 0);
        Valuation second = valuation("2     0002BB", cutType, 0);
        survey(first, "So", 20);
        survey(second, "Bk", 40);
        Properties.setLastValuationId(first.getId());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(activity, R.id.valuations_fragment) == 2 && rows(activity, R.id.surveys_fragment) == 1);

        // Clicking a row selects that valuation. The surveys list then reloads with its survey,
        // and the choice is saved in Properties.
        valuationRow(activity, 1).performClick();
        waitFor(() -> "Bk".equals(text(list(activity, R.id.surveys_fragment).getChildAt(0), R.id.species_txt)));
        assertTrue(checked(activity, 1));
        assertEquals(second.getId(), Properties.getLastValuationId());

        // A fresh activity has to read the saved id back, so this shows the selection survives
        // without the first instance's state.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(restarted, R.id.valuations_fragment) == 2 && rows(restarted, R.id.surveys_fragment) == 1);
        assertTrue(checked(restarted, 1));
        assertEquals("Bk", text(list(restarted, R.id.surveys_fragment).getChildAt(0), R.id.species_txt));
    }

    @Test
    public void deleteValuationAsksAndRemovesItWithItsSurveys() throws Exception {
        Valuation first = valuation("1     0001AA", cutType, 0);
        valuation("2     0002BB", cutType, 0);
        survey(first, "So", 20);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(activity, R.id.valuations_fragment) == 2);

        // The negative answer comes first. After settle() lets queued work finish, both valuations
        // must still be in the database.
        valuationRow(activity, 0).findViewById(R.id.valuation_remove_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertEquals(2, SQLQueries.getValuations(db()).size());

        // This time the removal is confirmed. The first valuation must go, and so must its survey,
        // since the surveys query for its id returns nothing.
        valuationRow(activity, 0).findViewById(R.id.valuation_remove_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(activity, R.id.valuations_fragment) == 1);
        assertEquals("2-0002-BB", text(valuationRow(activity, 0), R.id.valuation_name_txt));
        assertEquals(1, SQLQueries.getValuations(db()).size());
        assertTrue(SQLQueries.getSurveys(first.getId(), db()).isEmpty());
    }

    @Test
    public void editValuationOnlyWhileItHasNoSurveys() throws Exception {
        Valuation first = valuation("1     0001AA", cutType, 0);
        valuation("2     0002BB", cutType, 0);
        survey(first, "So", 20);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(main, R.id.valuations_fragment) == 2);
        // The edit button is hidden on a row that already has surveys, so only the second,
        // survey-less valuation can be edited.
        assertEquals(View.INVISIBLE, valuationRow(main, 0).findViewById(R.id.valuation_edit_btn).getVisibility());
        assertEquals(View.VISIBLE, valuationRow(main, 1).findViewById(R.id.valuation_edit_btn).getVisibility());

        valuationRow(main, 1).findViewById(R.id.valuation_edit_btn).performClick();
        AddValuationActivity edit = open(main, AddValuationActivity.class);
        EditText address = (EditText) edit.findViewById(R.id.address_txt);
        // The edit screen shows the address in its stored, space-padded form, not the dashed form
        // used in the list.
        assertEquals("2     0002BB", address.getText().toString());
        address.setText("7     0001CC");
        shadowOf(edit).clickMenuItem(R.id.menu_add);
        returnResult(main, edit);
        // The edited valuation keeps position 1 and shows its new address in dashed form.
        waitFor(() -> "7-0001-CC".equals(text(valuationRow(main, 1), R.id.valuation_name_txt)));
    }

    @Test
    public void addEditAndRemoveSurveyFromTheMainScreen() throws Exception {
        valuation("1     0001AA", cutType, 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(main, R.id.valuations_fragment) == 1);

        shadowOf(main).clickMenuItem(R.id.menu_add_survey);
        AddSurveyActivity add = open(main, AddSurveyActivity.class);
        ((EditText) add.findViewById(R.id.diameter1_txt)).setText("30");
        // Confirms the form, which finishes the add screen so returnResult can hand its result to
        // the main screen.
        shadowOf(add).clickMenuItem(R.id.menu_add);
        returnResult(main, add);
        waitFor(() -> rows(main, R.id.surveys_fragment) == 1);
        View row = list(main, R.id.surveys_fragment).getChildAt(0);
        assertEquals("30.0", text(row, R.id.diameter1_txt));

        // The next survey starts from the species, assortment and floor of the last one.
        shadowOf(main).clickMenuItem(R.id.menu_add_survey);
        // This intent is popped rather than peeked. Otherwise the later open() for editing would
        // peek this add intent instead of the edit one.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        // The new add screen is handed the last survey as its starting point, shown here by its
        // diameter of 30.
        assertEquals("30.0", String.valueOf(((Survey) next.getParcelableExtra(AddSurveyActivity.SURVEY)).getDiameter1()));

        row.performClick();
        // Tapping a survey row opens an item dialog in which item 0 starts editing.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AddSurveyActivity edit = open(main, AddSurveyActivity.class);
        assertEquals("30.0", ((EditText) edit.findViewById(R.id.diameter1_txt)).getText().toString());
        ((android.widget.CheckBox) edit.findViewById(R.id.height_chckbox)).setChecked(true);
        ((EditText) edit.findViewById(R.id.height_txt)).setText("12");
        shadowOf(edit).clickMenuItem(R.id.menu_add);
        returnResult(main, edit);
        waitFor(() -> "12.0".equals(text(list(main, R.id.surveys_fragment).getChildAt(0), R.id.height_txt)));

        list(main, R.id.surveys_fragment).getChildAt(0).performClick();
        // Item 1 removes the survey, behind a confirmation dialog.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(main, R.id.surveys_fragment) == 0);
        assertTrue(SQLQueries.getAllSurveys(main, db()).isEmpty());
    }

    @Test
    public void caliperReadingFillsDiameterAndSavesTheSurvey() throws Exception {
        // The adapter is enabled and the caliper address saved before the activity starts, so the
        // connect task it launches has a target.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Properties.setMacAddress(CALIPER);
        Valuation valuation = valuation("1     0001AA", cutType, 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Holding this exact socket instance lets the test feed bytes into its input and later
        // check that it was replaced.
        waitFor(() -> connectTask() != null && ReflectionHelpers.getField(connectTask(), "socket") != null);
        BluetoothSocket socket = ReflectionHelpers.getField(connectTask(), "socket");
        waitFor(() -> rows(main, R.id.valuations_fragment) == 1);

        shadowOf(main).clickMenuItem(R.id.menu_add_survey);
        AddSurveyActivity add = open(main, AddSurveyActivity.class);
        EditText diameter1 = (EditText) add.findViewById(R.id.diameter1_txt);
        // The reading goes into the focused field, so diameter1 is focused first.
        diameter1.requestFocus();
        // The frame comes in two reads.
        ((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder().write(":023,".getBytes());
        // Waits until the first piece has been consumed, so the second write arrives as a separate
        // read and the frame has to be joined from two reads.
        waitFor(() -> socket.getInputStream().available() == 0);
        ((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder().write("5c01ABCD".getBytes());

        // No menu click is made: a complete reading fills the field, and the add screen saves and
        // finishes on its own.
        waitFor(add::isFinishing);
        assertEquals("23.5", diameter1.getText().toString());
        assertEquals(23.5f, SQLQueries.getSurveys(valuation.getId(), db()).get(0).getDiameter1(), 0.001f);

        // The caliper hangs up: the link is made again on a new socket.
        ((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder().close();
        // The check is on identity, not on null, because the task keeps a socket in the field the
        // whole time and only swaps in a new one.
        waitFor(() -> ReflectionHelpers.getField(connectTask(), "socket") != socket);
    }

    @Test
    public void choosingTheCaliperInSettingsSavesItAndConnects() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = open(main, SettingsActivity.class);
        ListView preferences = settings.getListView();
        // Clicking the first preference opens the device search dialog.
        preferences.performItemClick(null, 0, 0);
        android.app.AlertDialog devicesDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();

        BluetoothDevice device = adapter.getRemoteDevice(CALIPER);
        shadowOf(device).setName("Caliper");
        // A found-device broadcast, like the one discovery sends, adds one row labelled with the
        // device's name.
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        RecyclerView devices = (RecyclerView) devicesDialog.findViewById(R.id.devices_list);
        waitFor(() -> devices.getChildCount() == 1);
        assertEquals("Caliper", text(devices.getChildAt(0), R.id.device_name_txt));
        // When discovery finishes, the dialog's progress bar is hidden.
        settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.settle();
        assertEquals(View.GONE, devicesDialog.findViewById(R.id.progress_bar).getVisibility());
        // Tapping the device row opens a confirmation dialog whose positive button stores the
        // choice.
        devices.getChildAt(0).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        assertEquals(CALIPER, settings.findPreference("device").getSummary());
        assertEquals(CALIPER, Properties.getMacAddress());
        // Settings is finished by hand so that returnResult's wait passes. The main activity then
        // connects to the saved address.
        settings.finish();
        returnResult(main, settings);
        waitFor(() -> connectTask() != null && CALIPER.equals(ReflectionHelpers.getField(connectTask(), "address")));
    }

    @Test
    public void exportAnswersAreaRecordsAndInfoRequests() throws Exception {
        // The Bluetooth permissions are granted for the export screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Valuation valuation = valuation("12    0345AB", cutType, 0);
        survey(valuation, "So", 30);
        Survey survey = SQLQueries.getAllSurveys(RuntimeEnvironment.getApplication(), db()).get(0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_export);
        // Listening waits for the data that the requests need.
        List<Runnable> loads = new ArrayList<>();
        // Queues the export screen's background loads instead of running them. The assertNull that
        // follows shows that listening has not started before the data is loaded.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ExportActivity export = open(main, ExportActivity.class);
        assertNull(connectTask());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Restores the normal executor and runs the held loads on the thread pool. The wait below
        // then needs the server socket and both loaded lists.
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor(() -> connectTask() != null && ReflectionHelpers.getField(connectTask(), "serverSocket") != null
                && ReflectionHelpers.getField(export, "surveys") != null
                && ReflectionHelpers.getField(export, "valuations") != null);

        // The shadow queues an unconnected socket; a real accepted socket is connected.
        BluetoothServerSocket server = ReflectionHelpers.getField(connectTask(), "serverSocket");
        // A socket to the caliper device is created and connected by hand, then offered to the
        // shadow server socket's accept queue, so the export side accepts a connected peer.
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, adapter.getRemoteDevice(CALIPER)));
        socket.connect();
        ReflectionHelpers.<BlockingQueue<BluetoothSocket>>getField(shadowOf(server), "sockets").offer(socket);
        ShadowBluetoothSocket shadowSocket = (ShadowBluetoothSocket) shadowOf(socket);
        // Bytes the app writes to the socket come out of this sink. read() takes exact counts from
        // it, so each call lines up with one message.
        InputStream sent = shadowSocket.getOutputStreamSink();

        // The first area request is answered with the valuation's area message. A repeated request
        // is answered with the request bytes themselves.
        shadowSocket.getInputStreamFeeder().write(MessageFactory.packetArea);
        assertArrayEquals(MessageFactory.createExportAreaMessage(valuation.getId(), valuation.getAddress()), read(sent, 25));
        shadowSocket.getInputStreamFeeder().write(MessageFactory.packetArea);
        assertArrayEquals(MessageFactory.packetArea, read(sent, 5));
        shadowSocket.getInputStreamFeeder().write(MessageFactory.packetRecords);
        // The expected bytes are built with the same MessageFactory from the seeded valuation id,
        // survey id, species and diameter 30.
        assertArrayEquals(MessageFactory.createExportRecordMessage(valuation.getId(), survey.getId(), 10,
                "So", "WC0", 30, 0, 0, 0), read(sent, 34));
        shadowSocket.getInputStreamFeeder().write(MessageFactory.packetRecords);
        assertArrayEquals(MessageFactory.packetRecords, read(sent, 5));
        // Once both record exchanges are done, the finish layout becomes visible and a completion
        // toast appears.
        waitFor(() -> export.findViewById(R.id.finish_lay).getVisibility() == View.VISIBLE);
        assertEquals(export.getString(R.string.export_completed), ShadowToast.getTextOfLatestToast());

        // A request sent after completion is still answered, with the 23-byte info message.
        shadowSocket.getInputStreamFeeder().write(new byte[]{(byte) 0xAA, 0, 0x10, 0, 0});
        assertArrayEquals(MessageFactory.createExportInfoMessage(), read(sent, 23));
    }

    @Test
    public void exportOpenedAgainReleasesTheServerSocketThatStillWaits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_export);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The first export screen is driven through its whole lifecycle to destroy, yet the wait
        // below still finds its server socket.
        Robolectric.buildActivity(ExportActivity.class, intent).setup().pause().stop().destroy();
        waitFor(() -> connectTask() != null && ReflectionHelpers.getField(connectTask(), "serverSocket") != null);
        BluetoothServerSocket waiting = ReflectionHelpers.getField(connectTask(), "serverSocket");

        // Opening export a second time must close that waiting server socket, which the shadow
        // records in its closed field.
        Robolectric.buildActivity(ExportActivity.class, intent).setup();
        assertTrue(ReflectionHelpers.<Boolean>getField(shadowOf(waiting), "closed"));
    }

    /**
     * Waits until at least length bytes are buffered, then reads them in one call. The length
     * check fails if fewer bytes come back.
     */
    private static byte[] read(InputStream in, int length) throws Exception {
        waitFor(() -> in.available() >= length);
        byte[] bytes = new byte[length];
        assertEquals(length, in.read(bytes));
        return bytes;
    }
}
