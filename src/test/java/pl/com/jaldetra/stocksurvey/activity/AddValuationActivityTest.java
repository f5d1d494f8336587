package pl.com.jaldetra.stocksurvey.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.jaldetra.stocksurvey.TestSupport.db;
import static pl.com.jaldetra.stocksurvey.TestSupport.valuation;
import static pl.com.jaldetra.stocksurvey.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AddValuationActivityTest {

    @Test
    public void addValuationStoresAddressCutTypeAndFloorIndex() throws Exception {
        AddValuationActivity activity = Robolectric.setupActivity(AddValuationActivity.class);
        ((EditText) activity.findViewById(R.id.address_txt)).setText("12    0345AB");
        ((Spinner) activity.findViewById(R.id.cut_types_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.floors_spinner)).setSelection(1);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        waitFor(activity::isFinishing);

        List<Valuation> valuations = SQLQueries.getValuations(db());
        assertEquals(1, valuations.size());
        assertEquals("12    0345AB", valuations.get(0).getAddress());
        assertEquals(activity.getResources().getStringArray(R.array.cut_types_array)[1], valuations.get(0).getCutType());
        assertEquals(1, valuations.get(0).getStandFloor());
        assertEquals("12-0345-AB", valuations.get(0).getFormattedAddress());
    }

    @Test
    public void editValuationShowsAndKeepsTheSavedValues() throws Exception {
        String cutType = org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.cut_types_array)[1];
        Valuation valuation = valuation("3     0007CD", cutType, 1);
        Intent intent = new Intent().putExtra(AddValuationActivity.EDIT, true)
                .putExtra(AddValuationActivity.VALUATION, valuation);
        // Turning the device recreates the screen, which stays in edit mode.
        AddValuationActivity activity = Robolectric.buildActivity(AddValuationActivity.class, intent).setup()
                .recreate().get();
        assertEquals("3     0007CD", ((EditText) activity.findViewById(R.id.address_txt)).getText().toString());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.cut_types_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.floors_spinner)).getSelectedItemPosition());

        shadowOf(activity).clickMenuItem(R.id.menu_add);
        waitFor(activity::isFinishing);
        assertEquals(1, SQLQueries.getValuations(db()).size());
        Valuation saved = SQLQueries.getValuations(db()).get(0);
        assertEquals("3     0007CD", saved.getAddress());
        assertEquals(cutType, saved.getCutType());
        assertEquals(1, saved.getStandFloor());
    }

    @Test
    public void addressFieldKeepsTwelveCharacters() {
        AddValuationActivity activity = Robolectric.setupActivity(AddValuationActivity.class);
        EditText address = (EditText) activity.findViewById(R.id.address_txt);
        assertEquals("            ", address.getText().toString());
        address.setText("12");
        assertEquals("12          ", address.getText().toString());
        address.getText().insert(2, "X");
        assertEquals("12X         ", address.getText().toString());
        address.setText("1234567890ABCD");
        assertEquals("1234567890AB", address.getText().toString());
    }
}
