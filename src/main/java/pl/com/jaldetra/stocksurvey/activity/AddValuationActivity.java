/*
 * Lets the user enter or edit a valuation's address, cut type and stand floor, then writes it to
 * the local database off the main thread. Edit mode and the valuation come from the launching
 * intent on a fresh start and from the saved bundle after recreation. The toolbar's add item
 * copies the form into the valuation and starts InsertValuationTask. That task updates or inserts
 * depending on edit mode, then closes the activity with RESULT_OK.
 */
package pl.com.jaldetra.stocksurvey.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.StockSurveyDbHelper;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;
import pl.com.jaldetra.stocksurvey.view.AddressEditText;

public class AddValuationActivity extends AppCompatActivity {

    /**
     * Key for the Parcelable valuation in both the intent extras and the saved bundle; it is read
     * only when the edit flag is true.
     */
    public static final String VALUATION = "valuation";
    public static final String EDIT      = "edit";

    private AddressEditText addressTxt;
    private Spinner         cutTypeSpinner;
    private Spinner         floorSpinner;

    private Valuation valuation;
    private boolean   editMode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_valuation);

        // A null bundle means a fresh start, so state comes from the intent; after recreation the
        // bundle written by onSaveInstanceState takes over.
        if (savedInstanceState == null) {
            editMode = getIntent().getBooleanExtra(EDIT, false);
            if (editMode) {

                valuation = getIntent().getParcelableExtra(VALUATION);
            }
        } else {
            editMode = savedInstanceState.getBoolean(EDIT, false);
            if (editMode) {
                valuation = savedInstanceState.getParcelable(VALUATION);
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        addressTxt = (AddressEditText) findViewById(R.id.address_txt);
        cutTypeSpinner = (Spinner) findViewById(R.id.cut_types_spinner);
        floorSpinner = (Spinner) findViewById(R.id.floors_spinner);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_valuation);

        ArrayAdapter<CharSequence> cutTypes = ArrayAdapter.createFromResource(this, R.array.cut_types_array,
                android.R.layout.simple_spinner_dropdown_item);
        cutTypeSpinner.setAdapter(cutTypes);


        ArrayAdapter<CharSequence> floors = ArrayAdapter.createFromResource(this, R.array.floors_array,
                android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(floors);

        // Outside edit mode no valuation is read, so a new empty one is created here and filled
        // later by addClick.
        if (valuation == null) {
            valuation = new Valuation();
        }

        if (editMode) {
            addressTxt.setText(valuation.getAddress());
            // getCutTypePos maps the stored text back to its index in the same string array the
            // spinner adapter is built from.
            cutTypeSpinner.setSelection(getCutTypePos(valuation.getCutType()));
            // addClick stores the selected index, so the stored stand floor is the position.
            floorSpinner.setSelection(valuation.getStandFloor());
        }
    }


    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(VALUATION, valuation);
        outState.putBoolean(EDIT, editMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * The menu is cleared before inflating so that repeated calls do not stack duplicate add
     * items.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_add) {
            addClick();
        }
        // True is returned for every item, whether it was handled or not.
        return true;
    }

    private void addClick() {
        valuation.setAddress(addressTxt.getText().toString());
        valuation.setCutType(cutTypeSpinner.getSelectedItem().toString());
        // The cut type is stored as the selected text, while the floor is stored as the item id,
        // which for a resource-backed ArrayAdapter equals the position.
        valuation.setStandFloor((int) floorSpinner.getSelectedItemId());

        insertValuation(valuation, getApplicationContext());
    }

    /**
     * ************************** METODY ASYNC *************************** *
     */

    public void insertValuation(Valuation valuation, Context context) {
        // From Honeycomb on, the task runs on the thread pool instead of the default serial
        // executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InsertValuationTask(context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valuation);
        } else {
            new InsertValuationTask(context).execute(valuation);
        }
    }

    /**
     * Linear search over cut_types_array: returns the first index whose text equals cutType, or -1
     * when nothing matches.
     */
    private int getCutTypePos(String cutType) {
        String[] cutTypeArray = getResources().getStringArray(R.array.cut_types_array);

        int i;
        for (i = 0; i < cutTypeArray.length; i++) {
            if (cutType.equals(cutTypeArray[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * ************************** TASKI ASYNC *************************** *
     */

    private class InsertValuationTask extends AsyncTask<Valuation, Void, Void> {

        private Context context;

        public InsertValuationTask(Context context) {
            this.context = context;
        }

        @Override protected Void doInBackground(Valuation... valuation) {
            Valuation v = valuation[0];
            StockSurveyDbHelper helper = new StockSurveyDbHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();

            // editMode is the outer activity's field, read when the task runs: true updates the
            // existing row, false inserts a new one.
            if (editMode) {
                SQLQueries.updateValuation(v, db);
            } else {
                SQLQueries.putValuation(v, db);
            }
            // The helper is closed on the background thread once the write returns.
            helper.close();

            return null;
        }

        /**
         * Runs on the main thread after the write, so the caller receives RESULT_OK only once the
         * data is stored.
         */
        @Override protected void onPostExecute(Void aVoid) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
