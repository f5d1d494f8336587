package pl.com.jaldetra.stocksurvey.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.jaldetra.stocksurvey.Properties;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.jaldetra.stocksurvey.TestSupport.db;
import static pl.com.jaldetra.stocksurvey.TestSupport.valuation;
import static pl.com.jaldetra.stocksurvey.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AddSurveyActivityTest {

    private Valuation valuation;
    private AddSurveyActivity activity;
    private DynamicGridView grid;

    @Before
    public void setUp() {
        valuation = valuation("1     0001AA",
                RuntimeEnvironment.getApplication().getString(R.string.cut_type_1), 1);
        activity = Robolectric.buildActivity(AddSurveyActivity.class,
                new Intent().putExtra(AddSurveyActivity.VALUATION, valuation)).setup().get();
        grid = (DynamicGridView) activity.findViewById(R.id.dynamic_grid);
    }

    private void pick(int fieldId, String item) throws Exception {
        activity.findViewById(fieldId).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (item.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(item, ((TextView) activity.findViewById(fieldId)).getText().toString());
    }

    private List<Object> gridItems() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void pickersShowTheirListsAndBackClosesTheGrid() throws Exception {
        activity.findViewById(R.id.species_arrow_btn).performClick();
        assertEquals(Arrays.asList((Object[]) Properties.getSpeciesList(activity)), gridItems());
        activity.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(activity.isFinishing());

        pick(R.id.species_txt, "Db");
        pick(R.id.floors_txt, "2");
    }

    @Test
    public void draggingAnAssortmentSavesTheNewOrder() throws Exception {
        String[] before = Properties.getAssortmentsList(activity);
        activity.findViewById(R.id.assortment_txt).performClick();
        waitFor(() -> grid.getChildCount() == before.length);

        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                third.getLeft() + third.getWidth() / 2f, third.getTop() + third.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                third.getLeft() + third.getWidth() / 2f, third.getTop() + third.getHeight() / 2f, 0));

        List<String> expected = new ArrayList<>(Arrays.asList(before));
        expected.add(2, expected.remove(0));
        assertEquals(expected, Arrays.asList(Properties.getAssortmentsList(activity)));
        activity.onBackPressed();
        activity.findViewById(R.id.assortment_txt).performClick();
        assertEquals(new ArrayList<Object>(expected), gridItems());

        Properties.setAssortmentsList(new String[]{"WC0"});
        assertEquals(Arrays.asList("WC0"), Arrays.asList(Properties.getAssortmentsList(activity)));
    }

    @Test
    public void keyboardButtonsStartAsTheirBoxesAndLookIt() {
        ImageButton height = (ImageButton) activity.findViewById(R.id.height_keyboard_btn);
        assertTrue(activity.findViewById(R.id.diameter1_keyboard_btn).isEnabled());
        assertFalse(activity.findViewById(R.id.diameter2_keyboard_btn).isEnabled());
        assertFalse(height.isEnabled());
        Drawable disabledLook = height.getDrawable().getCurrent();
        ((CheckBox) activity.findViewById(R.id.height_chckbox)).setChecked(true);
        assertTrue(height.isEnabled());
        assertNotSame(disabledLook, height.getDrawable().getCurrent());
    }

    @Test
    public void surveyIsSavedOnlyWithAValidDiameter() throws Exception {
        EditText diameter1 = (EditText) activity.findViewById(R.id.diameter1_txt);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals(activity.getString(R.string.wrong_value), diameter1.getError());

        // a3 needs at least 35 cm.
        pick(R.id.assortment_txt, activity.getString(R.string.a3));
        diameter1.setText("20");
        assertEquals(activity.getString(R.string.wrong_value), diameter1.getError());
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        pl.com.jaldetra.stocksurvey.TestSupport.settle();
        assertFalse(activity.isFinishing());
        assertTrue(SQLQueries.getSurveys(valuation.getId(), db()).isEmpty());

        pick(R.id.species_txt, "Db");
        pick(R.id.floors_txt, "2");
        diameter1.setText("40");
        assertNull(diameter1.getError());
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        waitFor(activity::isFinishing);
        Survey saved = SQLQueries.getSurveys(valuation.getId(), db()).get(0);
        assertEquals("Db", saved.getSpecies());
        assertEquals(activity.getString(R.string.a3), saved.getAssortment());
        assertEquals(40f, saved.getDiameter1(), 0.001f);
        assertEquals(1, saved.getStandFloor());
    }
}
