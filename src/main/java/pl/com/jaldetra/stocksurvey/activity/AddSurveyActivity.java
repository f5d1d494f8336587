/*
 * Form for adding or editing one survey of a valuation. Species, assortment and stand floor are
 * picked from one shared draggable grid. Diameters and height are typed in or filled from caliper
 * readings that arrive as local broadcasts. The valuation, survey and edit flag come from the
 * launching intent or, after recreation, from the saved state. The add menu item validates the
 * fields, copies them into the survey and writes it in a background task, which then returns the
 * survey, valuation and edit flag as the result and finishes. Dragging species or assortments
 * saves the new order to Properties, so later pickers and the defaults for new surveys follow that
 * order.
 */
package pl.com.jaldetra.stocksurvey.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

import pl.com.jaldetra.caliper.bluetooth.BluetoothActions;
import pl.com.jaldetra.caliper.messaging.Message;
import pl.com.jaldetra.dynamicgrid.adapter.StringDynamicGridAdapter;
import pl.com.jaldetra.stocksurvey.Properties;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.activity.utils.DiameterWatcher;
import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.StockSurveyDbHelper;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;
import pl.com.jaldetra.stocksurvey.utils.StringUtils;

public class AddSurveyActivity extends AppCompatActivity {

    /**
     * These keys are used for the intent extras, the saved instance state and the result intent
     * alike.
     */
    public static final String VALUATION = "valuation";
    public static final String SURVEY = "survey";
    public static final String EDIT = "edit";
    private DynamicGridView dynamicGridView;
    private TextView speciesTxt;
    private TextView assortmentTxt;
    private EditText diameter1Txt;
    private EditText diameter2Txt;
    private EditText heightTxt;
    private CheckBox diameter2Checkbox;
    private CheckBox heightCheckbox;
    private LinearLayout layout;
    private LocalBroadcastManager broadcastManager;
    private TextView floorsTxt;
    private LinearLayout floorsLayout;
    private Survey survey;
    private Valuation valuation;
    /**
     * True when an existing survey is being changed. It fills the number fields on start and makes
     * the task update the row instead of inserting one.
     */
    private boolean editMode;

    /**
     * Registered only between onResume and onPause. It passes only SURVEY-type caliper messages on
     * to updateCaliperValue.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothActions.ACTION_MESSAGE_RECEIVED)) {
                Message message = intent.getParcelableExtra(BluetoothActions.MESSAGE_EXTRA);
                if (message.getType().equals(Message.Type.SURVEY))
                    updateCaliperValue(message.getValue());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_survey);

        // A fresh start reads the intent. After recreation, the values stored in
        // onSaveInstanceState are used instead.
        if (savedInstanceState == null) {
            valuation = getIntent().getParcelableExtra(VALUATION);
            survey = getIntent().getParcelableExtra(SURVEY);
            editMode = getIntent().getBooleanExtra(EDIT, false);
        } else {
            valuation = savedInstanceState.getParcelable(VALUATION);
            survey = savedInstanceState.getParcelable(SURVEY);
            editMode = savedInstanceState.getBoolean(EDIT, false);
        }

        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        speciesTxt = (TextView) findViewById(R.id.species_txt);
        assortmentTxt = (TextView) findViewById(R.id.assortment_txt);
        floorsTxt = (TextView) findViewById(R.id.floors_txt);
        ImageButton speciesArrowBtn = (ImageButton) findViewById(R.id.species_arrow_btn);
        ImageButton assortmentArrowBtn = (ImageButton) findViewById(R.id.assortment_arrow_btn);
        ImageButton floorsArrowBtn = (ImageButton) findViewById(R.id.floors_arrow_btn);
        diameter1Txt = (EditText) findViewById(R.id.diameter1_txt);
        diameter2Txt = (EditText) findViewById(R.id.diameter2_txt);
        heightTxt = (EditText) findViewById(R.id.height_txt);
        diameter2Checkbox = (CheckBox) findViewById(R.id.diameter2_chckbox);
        heightCheckbox = (CheckBox) findViewById(R.id.height_chckbox);
        layout = (LinearLayout) findViewById(R.id.layout);
        final ImageButton diameter1KeyboardBtn = (ImageButton) findViewById(R.id.diameter1_keyboard_btn);
        final ImageButton diameter2KeyboardBtn = (ImageButton) findViewById(R.id.diameter2_keyboard_btn);
        final ImageButton heightKeyboardBtn = (ImageButton) findViewById(R.id.height_keyboard_btn);
        dynamicGridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        floorsLayout = (LinearLayout) findViewById(R.id.floors_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_survey);

        // A long press starts the grid's edit mode, in which the pressed cell can be dragged to
        // another position.
        dynamicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dynamicGridView.startEditMode(position);
                return true;
            }
        });
        // This default click only hides the grid. Each picker below replaces it with a listener
        // that also takes the chosen value.
        dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dynamicGridView.setVisibility(View.GONE);
            }
        });

        // Stand floor choices. The text shown is the stored zero-based floor plus one, so "1" maps
        // to 0 and "2" maps to 1.
        final String[] floors = {"1", "2"};

        // Unticking a box disables its field and keyboard button. validate and the caliper flow
        // then skip that field.
        diameter2Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                diameter2Txt.setEnabled(isChecked);
                diameter2KeyboardBtn.setEnabled(isChecked);
            }
        });

        heightCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                heightTxt.setEnabled(isChecked);
                heightKeyboardBtn.setEnabled(isChecked);
            }
        });
        // A layout's android:enabled reaches text views only, so the keyboard buttons start as their
        // boxes do here.
        diameter2KeyboardBtn.setEnabled(diameter2Checkbox.isChecked());
        heightKeyboardBtn.setEnabled(heightCheckbox.isChecked());

        View.OnClickListener onKeyboardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput hides the keyboard if it is showing and forces it open if it is
                // not.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        };

        diameter1KeyboardBtn.setOnClickListener(onKeyboardClickListener);
        diameter2KeyboardBtn.setOnClickListener(onKeyboardClickListener);
        heightKeyboardBtn.setOnClickListener(onKeyboardClickListener);


        View.OnClickListener onSpeciesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read each time the picker opens, so an order saved by an earlier drag shows up
                // here.
                String[] items = Properties.getSpeciesList(getApplicationContext());
                final StringDynamicGridAdapter adapter = new StringDynamicGridAdapter(AddSurveyActivity.this, items, 4);

                dynamicGridView.setAdapter(adapter);
                dynamicGridView.setVisibility(View.VISIBLE);

                // Replaces the previous picker's click listener, so a tap fills speciesTxt and
                // closes the grid.
                dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = (String) adapter.getItem(position);
                        speciesTxt.setText(item);
                        dynamicGridView.setVisibility(View.GONE);
                    }
                });

                dynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                    @Override
                    public void onDragStarted(int position) {
                    }

                    @Override
                    public void onDragPositionsChanged(int oldPosition, int newPosition) {
                        // After the first position change, edit mode ends and the item is moved
                        // from oldPosition to newPosition in a copy of the adapter's items, which
                        // is then saved. For example, [A, B, C] with old 0 and new 2: take A,
                        // remove it to get [B, C], then insert at 2 to get [B, C, A].
                        dynamicGridView.stopEditMode();
                        List<Object> items = ((StringDynamicGridAdapter) dynamicGridView.getAdapter()).getItems();
                        ArrayList<String> strings = StringUtils.objectListToStringList(items);
                        String item = strings.get(oldPosition);
                        strings.remove(oldPosition);
                        strings.add(newPosition, item);
                        Properties.setSpeciesList(strings.toArray(new String[strings.size()]));
                    }
                });
            }
        };

        speciesTxt.setOnClickListener(onSpeciesClickListener);
        speciesArrowBtn.setOnClickListener(onSpeciesClickListener);

        // Each watcher gets its own diameter field together with assortmentTxt.
        final DiameterWatcher diameter1Watcher = new DiameterWatcher(diameter1Txt, assortmentTxt);
        diameter1Txt.addTextChangedListener(diameter1Watcher);
        final DiameterWatcher diameter2Watcher = new DiameterWatcher(diameter2Txt, assortmentTxt);
        diameter2Txt.addTextChangedListener(diameter2Watcher);

        View.OnClickListener onAssortmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like species, the stored order is read again on every opening.
                String[] items = Properties.getAssortmentsList(getApplicationContext());
                final StringDynamicGridAdapter adapter = new StringDynamicGridAdapter(AddSurveyActivity.this, items, 4);

                dynamicGridView.setAdapter(adapter);
                dynamicGridView.setVisibility(View.VISIBLE);

                dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = (String) adapter.getItem(position);
                        assortmentTxt.setText(item);
                        dynamicGridView.setVisibility(View.GONE);
                        // The watchers were built with assortmentTxt, so choosing a new assortment
                        // reruns their check. The second diameter is checked only while its box is
                        // ticked.
                        diameter1Watcher.validate();
                        if (diameter2Checkbox.isChecked())
                            diameter2Watcher.validate();
                    }
                });

                dynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                    @Override
                    public void onDragStarted(int position) {
                    }

                    @Override
                    public void onDragPositionsChanged(int oldPosition, int newPosition) {
                        dynamicGridView.stopEditMode();
                        List<Object> items = ((StringDynamicGridAdapter) dynamicGridView.getAdapter()).getItems();
                        ArrayList<String> strings = StringUtils.objectListToStringList(items);
                        String item = strings.get(oldPosition);
                        strings.remove(oldPosition);
                        strings.add(newPosition, item);
                        // Saved in the same way as species, so the next assortment picker and new
                        // surveys start from this order.
                        Properties.setAssortmentsList(strings.toArray(new String[strings.size()]));
                    }
                });

            }
        };

        assortmentTxt.setOnClickListener(onAssortmentClickListener);
        assortmentArrowBtn.setOnClickListener(onAssortmentClickListener);

        View.OnClickListener onFloorsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors use the fixed two-item list and never read from Properties.
                final StringDynamicGridAdapter adapter = new StringDynamicGridAdapter(AddSurveyActivity.this, floors, 4);

                dynamicGridView.setAdapter(adapter);
                dynamicGridView.setVisibility(View.VISIBLE);

                dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = (String) adapter.getItem(position);
                        floorsTxt.setText(item);
                        dynamicGridView.setVisibility(View.GONE);
                    }
                });

                dynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                    @Override
                    public void onDragStarted(int position) {
                    }

                    @Override
                    public void onDragPositionsChanged(int oldPosition, int newPosition) {
                        // The floor order is not saved; dragging here only ends edit mode.
                        dynamicGridView.stopEditMode();
                    }
                });
            }
        };

        floorsTxt.setOnClickListener(onFloorsClickListener);
        floorsArrowBtn.setOnClickListener(onFloorsClickListener);

        // A new survey starts with the first stored species and assortment and floor "1". Index 0
        // requires each list to have at least one item.
        if (survey == null) {
            survey = new Survey();
            String[] species = Properties.getSpeciesList(getApplicationContext());
            speciesTxt.setText(species[0]);
            String[] assortments = Properties.getAssortmentsList(getApplicationContext());
            assortmentTxt.setText(assortments[0]);
            floorsTxt.setText(floors[0]);
        } else {
            // A survey passed in without a species or assortment keeps the layout's text in those
            // views.
            if (survey.getSpecies() != null)
                speciesTxt.setText(survey.getSpecies());
            if (survey.getAssortment() != null)
                assortmentTxt.setText(survey.getAssortment());
            // The stored floor is zero-based, so 0 is shown as "1".
            floorsTxt.setText(survey.getStandFloor() + 1 + "");

            // Numbers are filled in only in edit mode. Otherwise a survey passed in supplies only
            // species, assortment and floor, and the number fields start empty.
            if (editMode) {
                diameter1Txt.setText(survey.getDiameter1() + "");
                diameter2Txt.setText(survey.getDiameter2() + "");
                heightTxt.setText(survey.getHeight() + "");
            }
        }

        // valuation is used here without a null check, so the launching intent must carry it. A
        // valuation stand floor of 0 hides the floor picker; for a new survey the text stays "1",
        // which addClick stores as floor 0.
        if (valuation.getStandFloor() == 0)
            floorsLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the same three values onCreate reads back after recreation.
        outState.putParcelable(VALUATION, valuation);
        outState.putParcelable(SURVEY, survey);
        outState.putBoolean(EDIT, editMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so preparing it again does not add duplicate
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.menu_add)
            addClick();
        // Returns true for every item, so the selection is never passed on to other handlers.
        return true;
    }

    @Override
    protected void onResume() {
        // Caliper readings reach the form only while it is in the foreground; readings sent while
        // it is paused are not received.
        broadcastManager.registerReceiver(receiver, new IntentFilter(BluetoothActions.ACTION_MESSAGE_RECEIVED));
        super.onResume();
    }

    @Override
    protected void onPause() {
        broadcastManager.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker grid, and a second press leaves the activity.
        if (dynamicGridView.getVisibility() == View.VISIBLE)
            dynamicGridView.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    private void addClick() {
        // Nothing is copied or saved unless every ticked field passes validate.
        if (validate()) {
            survey.setSpecies(speciesTxt.getText().toString());
            survey.setAssortment(assortmentTxt.getText().toString());
            // An empty field is stored as 0. For example, an unticked and empty height field gives
            // height 0.
            survey.setDiameter1(diameter1Txt.length() > 0 ? Float.valueOf(diameter1Txt.getText().toString()) : 0);
            survey.setDiameter2(diameter2Txt.length() > 0 ? Float.valueOf(diameter2Txt.getText().toString()) : 0);
            survey.setHeight(heightTxt.length() > 0 ? Float.valueOf(heightTxt.getText().toString()) : 0);
            // If the floor text does not parse, the survey keeps the floor it already had.
            try {
                survey.setStandFloor(Integer.parseInt(floorsTxt.getText().toString()) - 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Links the survey to its valuation's id before the write.
            survey.setValuationId(valuation.getId());
            insertSurvey(survey, getApplicationContext());
        }
    }

    /**
     * Every field is checked instead of stopping at the first failure, so all bad fields are
     * marked at once. A field fails when it is empty or already carries an error, and unticked
     * fields are skipped.
     */
    private boolean validate() {
        boolean result = true;
        if (diameter1Txt.length() == 0 || diameter1Txt.getError() != null) {
            diameter1Txt.setError(getString(R.string.wrong_value));
            result = false;
        }
        if (diameter2Checkbox.isChecked() && (diameter2Txt.length() == 0 || diameter2Txt.getError() != null)) {
            diameter2Txt.setError(getString(R.string.wrong_value));
            result = false;
        }
        if (heightCheckbox.isChecked() && (heightTxt.length() == 0 || heightTxt.getError() != null)) {
            heightTxt.setError(getString(R.string.wrong_value));
            result = false;
        }
        return result;
    }

    private void insertSurvey(Survey survey, Context context) {
        // From Honeycomb on, execute runs tasks one after another on a shared serial executor, so
        // the thread pool executor is named explicitly here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new InsertSurveyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, survey);
        else
            new InsertSurveyTask(context).execute(survey);
    }

    /**
     * Writes a caliper reading into the EditText in the form that has focus, then moves focus to
     * the next ticked field, or saves when no field is left. For example, with only height ticked,
     * a reading in diameter1 moves focus to height, and the next reading there calls addClick.
     * When focus is not on an EditText, the reading is dropped.
     */
    private void updateCaliperValue(double value) {
        View view = layout.findFocus();
        if (view instanceof EditText) {
            ((EditText) view).setText(String.valueOf(value));
            if (view.getId() == R.id.diameter1_txt) {
                if (diameter2Checkbox.isChecked())
                    diameter2Txt.requestFocus();
                else if (heightCheckbox.isChecked())
                    heightTxt.requestFocus();
                else
                    addClick();
            } else if (view.getId() == R.id.diameter2_txt) {
                if (heightCheckbox.isChecked())
                    heightTxt.requestFocus();
                else
                    addClick();
            } else if (view.getId() == R.id.height_txt) {
                addClick();
            }
        }
    }

    /**
     * An inner class, so it reads editMode, survey and valuation from the activity and can set its
     * result.
     */
    private class InsertSurveyTask extends AsyncTask<Survey, Void, Void> {

        private Context context;

        InsertSurveyTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Survey... params) {
            Survey survey = params[0];
            // The helper opens the database on the background thread, so the write does not block
            // the screen.
            StockSurveyDbHelper helper = new StockSurveyDbHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            // editMode decides between updating an existing row and inserting a new one.
            if (editMode)
                SQLQueries.updateSurvey(survey, db);
            else
                SQLQueries.putSurvey(survey, db);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the write. It hands the saved survey, the valuation
            // and the edit flag back to the caller with RESULT_OK and closes the form.
            Intent intent = new Intent();
            intent.putExtra(SURVEY, survey);
            intent.putExtra(VALUATION, valuation);
            intent.putExtra(EDIT, editMode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
