/*
 * Tests the library's custom fields, list views, adapters and canvas text helpers under
 * Robolectric, on an Activity built for each test. Views are given fixed bounds and then sent
 * synthetic touches at known points, with x=10 on the left and x=399 on the right edge. The tests
 * then check the resulting text, dialogs, popups and colours. Some tests change global state such
 * as the 12/24-hour setting and the default time zone; the zone is put back in a finally block.
 */
package pl.com.norveno.android.libs.commons;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.com.norveno.android.libs.commons.adapter.ActionItem;
import pl.com.norveno.android.libs.commons.adapter.ActionItemAdapter;
import pl.com.norveno.android.libs.commons.graphics.TextOnCanvasHelper;
import pl.com.norveno.android.libs.commons.views.ClearableEditText;
import pl.com.norveno.android.libs.commons.views.DatePicker;
import pl.com.norveno.android.libs.commons.views.GradientArrayAdapter;
import pl.com.norveno.android.libs.commons.views.SearchableDropDownAutoComplete;
import pl.com.norveno.android.libs.commons.views.SelectViewAutoComplete;
import pl.com.norveno.android.libs.commons.views.TimePickerField;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh Activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void fieldsReadTheirAttributesAndFormats() {
        DatePicker date = new DatePicker(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.setDateNow, "true").build());
        assertEquals(DateFormat.format(activity.getString(R.string.date_format), new Date()).toString(),
                date.getText().toString());

        // Both "9:05PM" and "9:05 PM" must give "21:5": the space is optional and the minutes lose
        // their leading zero.
        TimePickerField time = new TimePickerField(activity, Robolectric.buildAttributeSet().build());
        time.setText("9:05PM");
        assertEquals("21:5", time.getTimeIn24());
        time.setText("9:05 PM");
        assertEquals("21:5", time.getTimeIn24());
    }

    @Test
    public void datePickersOfEveryConstructorOpenTodayAndClear() {
        Calendar today = Calendar.getInstance();
        for (DatePicker date : new DatePicker[]{new DatePicker(activity), new DatePicker(activity, null, 0)}) {
            // A preset date is set on purpose: the dialog must still open on today, not on 2000.
            date.setText("01-01-2000");
            // The 400x100 bounds fix where taps land; x=10 is on the left and x=399 is at the
            // right edge.
            date.layout(0, 0, 400, 100);
            long now = SystemClock.uptimeMillis();
            date.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
            android.widget.DatePicker shown = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
            assertEquals(today.get(Calendar.YEAR), shown.getYear());
            assertEquals(today.get(Calendar.MONTH), shown.getMonth());
            assertEquals(today.get(Calendar.DAY_OF_MONTH), shown.getDayOfMonth());
            // The dialog is dismissed before the right-edge tap, which is expected to clear the
            // text.
            ShadowDialog.getLatestDialog().dismiss();
            date.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 50, 0));
            assertEquals("", date.getText().toString());
        }
    }

    @Test
    public void labelShiftAtRightAnglesFollowsTheRotation() {
        RectF label = new RectF(0, 0, 10, 10);
        TextOnCanvasHelper.fitLabelOnCanvas(new RectF(-5, 0, 5, 10), label, 90, 100, 100);
        // At 90 degrees on a 100x100 canvas, the 10x10 label moves from (0,0,10,10) to
        // (0,-5,10,5).
        assertEquals(new RectF(0, -5, 10, 5), label);
        label = new RectF(0, 0, 10, 10);
        TextOnCanvasHelper.fitLabelOnCanvas(new RectF(-25, 0, -15, 10), label, 180, 100, 100);
        // At 180 degrees, the label ends up with exactly the coordinates of the first rectangle
        // passed in.
        assertEquals(new RectF(-25, 0, -15, 10), label);
    }

    @Test
    public void wrappedAndDrawnLinesKeepTheirPlaces() throws Exception {
        // 10 px a character, lines 20 px high.
        Paint paint = new Paint() {
            @Override
            public void getTextBounds(String text, int start, int end, Rect bounds) {
                bounds.set(0, -20, (end - start) * 10, 0);
            }
        };
        // At a width of 60, each line keeps five characters (50 px); a sixth would reach 60 and
        // wraps. Each input line is wrapped separately.
        assertEquals("abcde\nfgh\nabcde\nfgh", TextOnCanvasHelper.wrapTextIfNecessary("abcdefgh\nabcdefgh", paint, 60));

        List<Float> baselines = new ArrayList<>();
        // The stub canvas records only each baseline y, which is all the assertion compares.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baselines.add(y);
            }
        };
        TextOnCanvasHelper.drawMultilineText(canvas, "a\nb\nc", 0, 100, false, paint);
        // Lines step upward from y=100 by 24 px each (100, 76, 52), 4 px more than the 20 px line
        // height.
        assertEquals(Arrays.asList(100f, 76f, 52f), baselines);
    }

    @Test
    public void timeNowOnATwelveHourDeviceKeepsTheAfternoon() {
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is 14 o'clock now.
        int hourInUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", 14 - hourInUtc)));
        try {
            TimePickerField time = new TimePickerField(activity,
                    Robolectric.buildAttributeSet().addAttribute(R.attr.setTimeNow, "true").build());
            // The field's text is used as the failure message; 14 o'clock on a 12-hour device must
            // end in PM.
            assertTrue(time.getText().toString(), time.getText().toString().toUpperCase(Locale.ROOT).endsWith("PM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void oneTapOpensOneListAndTheEmptySearchFieldsArrowOpensIt() {
        SelectViewAutoComplete gradient = new SelectViewAutoComplete(activity);
        gradient.setAdapter(new GradientArrayAdapter(activity));
        SearchableDropDownAutoComplete search = new SearchableDropDownAutoComplete(activity);
        search.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"Db", "So"}));
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(gradient, 400, 100);
        layout.addView(search, 400, 100);
        activity.setContentView(layout);
        // Idling the main looper lets the views be measured, laid out and attached before any
        // touches.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        gradient.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        ListPopupWindow shown = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        gradient.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 12, 50, 0));
        gradient.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 50, 0));
        // A 2 px move and a lift after the down must not open a second popup, so the latest popup
        // must be the same object as before.
        assertSame(shown, shadowOf(activity.getApplication()).getLatestListPopupWindow());

        // The search field is empty, and a tap at its right edge is expected to show the
        // drop-down.
        search.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 50, 0));
        assertTrue(search.isPopupShowing());
    }

    @Test
    public void gradientColoursStepBetweenTheStops() {
        SelectViewAutoComplete view = new SelectViewAutoComplete(activity);
        view.setAdapter(new GradientArrayAdapter(activity));
        view.setSelectedPosition(16);
        // Five colours run from the first stop through (255,255,191) to the last; the second and
        // fourth lie about halfway between their neighbours, as with red 210 between 165 and 255.
        assertArrayEquals(new int[]{Color.rgb(165, 0, 38), Color.rgb(210, 127, 114), Color.rgb(255, 255, 191),
                Color.rgb(152, 155, 170), Color.rgb(49, 54, 149)}, view.getMoreColors(5));
    }

    @Test
    public void clearIconEmptiesTheField() {
        ClearableEditText field = new ClearableEditText(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(field, 400, 100);
        activity.setContentView(root);
        field.setText("abc");
        // Measuring and laying out at 400x100 gives the field real bounds, so the tap at x=399
        // lands where the clear icon sits.
        field.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 400, 100);
        long now = SystemClock.uptimeMillis();
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 50, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void adaptersBuildTheirRows() {
        ActionItem disabled = new ActionItem(R.drawable.file_icon_dxf, "Dxf");
        disabled.setEnabled(false);
        ActionItemAdapter actions = new ActionItemAdapter(activity,
                Arrays.asList(new ActionItem(R.drawable.file_icon_zip, "Zip"), disabled), null, null);
        TextView zip = (TextView) actions.getView(0, null, new FrameLayout(activity));
        assertEquals("Zip", zip.getText().toString());
        assertTrue(zip.isEnabled());
        // The item disabled through setEnabled(false) must produce a disabled row.
        assertFalse(((TextView) actions.getView(1, null, new FrameLayout(activity))).isEnabled());

        ActionItemAdapter loading = new ActionItemAdapter(activity, new ArrayList<ActionItem>(), null, R.string.save);
        // With an empty list and a string resource as the last argument, the adapter still reports
        // one row, built as a LinearLayout.
        assertEquals(1, loading.getCount());
        assertTrue(loading.getView(0, null, new FrameLayout(activity)) instanceof LinearLayout);

        GradientArrayAdapter gradients = new GradientArrayAdapter(activity);
        View row = gradients.getView(3, null, new FrameLayout(activity));
        // The row's ivTest background must be the very Drawable that getItem returns for that
        // position.
        assertSame(gradients.getItem(3), ((ImageView) row.findViewById(R.id.ivTest)).getBackground());
    }
}
