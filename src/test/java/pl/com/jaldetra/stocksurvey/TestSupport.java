package pl.com.jaldetra.stocksurvey;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import pl.com.jaldetra.stocksurvey.db.SQLQueries;
import pl.com.jaldetra.stocksurvey.db.StockSurveyDbHelper;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the app's tests: the app's AsyncTasks run on real threads and post their results
 * to the main looper, so tests run the looper until the expected state is there.
 */
public final class TestSupport {

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Runs the main looper for a while, letting background work finish. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SQLiteDatabase db() {
        return new StockSurveyDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    public static Valuation valuation(String address, String cutType, int standFloor) {
        Valuation valuation = new Valuation();
        valuation.setAddress(address);
        valuation.setCutType(cutType);
        valuation.setStandFloor(standFloor);
        SQLQueries.putValuation(valuation, db());
        for (Valuation stored : SQLQueries.getValuations(db())) {
            if (stored.getAddress().equals(address)) {
                valuation = stored;
            }
        }
        return valuation;
    }

    public static void survey(Valuation valuation, String species, float diameter1) {
        Survey survey = new Survey();
        survey.setValuationId(valuation.getId());
        survey.setSpecies(species);
        survey.setAssortment("WC0");
        survey.setDiameter1(diameter1);
        SQLQueries.putSurvey(survey, db());
    }
}
