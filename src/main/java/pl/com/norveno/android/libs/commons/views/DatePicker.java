/*
 * Read-only text field that opens a date dialog on touch and shows the chosen date, formatted by a
 * string resource. The year, month and day fields hold the current date: setDate changes only
 * them, updateText renders them, and showDatePicker loads them into the dialog. The dialog's
 * callback, onDateSet, stores the pick, updates the text and then tells any OnDateSetListener.
 * Unless withOutClearControl is set, a clear icon appears at the right edge while text is present.
 * In year-only mode the inner dialog hides its day and month spinners.
 */
package pl.com.norveno.android.libs.commons.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.com.norveno.android.libs.commons.R;

public class DatePicker extends TextView implements DatePickerDialog.OnDateSetListener {
	protected Drawable x;
	protected OnDateSetListener onDateSetListener = null;
	public static final String YEAR_ONLY_KEY = "yearOnlyKey";

	private boolean yearOnly = false;
	/**
	 * When true, no clear icon is drawn, and touches at the right edge open the dialog like any
	 * other touch.
	 */
	private boolean withOutClearControl = false;
	private boolean setNow = false;
	FixedDatePickerDialog datePickerDialog;
	/**
	 * Month is zero-based, as in Calendar, and is passed that way to the dialog and to
	 * GregorianCalendar.
	 */
	protected int year;
	protected int month;
	protected int day;

	public DatePicker(Context context) {
		this(context, null);
	}

	/**
	 * setToday runs before the dialog is built so the dialog starts on today; readAttributes runs
	 * last so setDateNow can also fill in the text.
	 */
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);

		setFocusable(false);
		setToday();
		datePickerDialog = new FixedDatePickerDialog(getContext(), this, year, month, day);
		createDrawable();
		readAttributes(context, attrs);
	}

	public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);

		setFocusable(false);
		setToday();
		datePickerDialog = new FixedDatePickerDialog(getContext(), this, year, month, day);
		createDrawable();
		readAttributes(context, attrs);
	}

	public DatePicker(Context context, AttributeSet attrs, boolean withOutClearControl) {
		super(context, attrs);
		this.withOutClearControl = withOutClearControl;
		setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);

		setFocusable(false);
		setToday();
		datePickerDialog = new FixedDatePickerDialog(getContext(), this, year, month, day);
		createDrawable();
		readAttributes(context, attrs);
	}

	public void setYearOnly(boolean value) {
		yearOnly = value;
	}

	public OnDateSetListener getOnDateSetListener() {
		return onDateSetListener;
	}

	public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
		this.onDateSetListener = onDateSetListener;
	}

	private void createDrawable() {
		x = getResources().getDrawable(R.drawable.ic_clear);
		x.setAlpha(getResources().getInteger(R.integer.default_icon_opacity));
		// set the position of img
		x.setBounds(0, 0, (int) getResources().getDimension(R.dimen.button_size_drop_down), (int) getResources().getDimension(R.dimen.button_size_drop_down));
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DatePicker, 0, 0);

		try {
			setNow = a.getBoolean(R.styleable.DatePicker_setDateNow, false);
		} finally {
			a.recycle();
		}

		// Without setDateNow the fields still hold today, but the text stays empty until a date is
		// picked.
		if (setNow) {
			Calendar currentDate = Calendar.getInstance();
			setDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
			updateText();
		}
	}

	/**
	 * Neither the text nor the dialog is updated here; call updateText to show the date, and the
	 * dialog picks it up on the next showDatePicker.
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// With clear control on and text present, any touch action inside the icon area clears the
		// text and does not open the dialog.
		if (withOutClearControl == false && getText().length() > 0 && (event.getX() > (getWidth() - getPaddingRight() - x.getIntrinsicWidth()))) {
			// Only the text is cleared; the date fields keep their value, so the dialog reopens on
			// the last date.
			setText("");
			setCompoundDrawables(null, null, null, null);
			result = super.onTouchEvent(event);
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				showDatePicker();
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// With clear control off, the right compound drawable is left as it is.
		if (!withOutClearControl) {
			if (!getText().toString().equals("")) {
				this.setCompoundDrawables(null, null, x, null);
			} else {
				this.setCompoundDrawables(null, null, null, null);
			}
		}
		super.onTextChanged(text, start, before, after);
	}

	public void setToday() {
		final Calendar c = Calendar.getInstance();
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	protected void showDatePicker() {
		// The isShowing check keeps repeated presses from showing the dialog twice; updateDate
		// first moves the dialog to the current fields, which may have changed through setDate.
		if (!datePickerDialog.isShowing()) {
			datePickerDialog.updateDate(year, month, day);
			datePickerDialog.show();
		}
	}

	@Override
	public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The fields are set before updateText, which reads them, and the listener runs last so it
		// sees the new text.
		setDate(year, monthOfYear, dayOfMonth);
		updateText();
		clearFocus();

		if (onDateSetListener != null) {
			onDateSetListener.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}

	public void updateText() {
		// A picked month of 0 is January, because Calendar months start at zero.
		final Calendar c = new GregorianCalendar(year, month, day);
		setText(DateFormat.format(getResources().getString(R.string.date_format), c.getTime()));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	/**
	 * Interface definition for callback before date is picked
	 */
	public interface OnDateSetListener {
		/**
		 * Date is selected
		 * 
		 * @param view
		 *            Source DatePicker
		 * @param year
		 *            The year with which the date is set
		 * @param monthOfYear
		 *            The month of year
		 * @param dayOfMonth
		 *            The day of month
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * An inner class rather than a static one, so it can read yearOnly from its DatePicker.
	 */
	public class FixedDatePickerDialog extends DatePickerDialog {
		
		private final String TAG = FixedDatePickerDialog.class.getSimpleName();
		
		public FixedDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * Left empty so the DatePickerDialog onStop logic does not run when the dialog stops.
		 */
		@Override
		protected void onStop() {
			
		}

		@Override
		protected void onStart() {
			// in year-only mode hide the day and month pickers via reflection
			if (yearOnly) {
				getDatePicker().setCalendarViewShown(false);
				try {
					// getDeclaredFields lists only fields declared on the picker's runtime class,
					// not inherited ones; each field whose name matches one of the four is made
					// accessible and set to GONE. A reflection error is logged and the dialog
					// still starts.
					Field[] f = getDatePicker().getClass().getDeclaredFields();
					for (Field field : f) {
						if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner") || field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner")) {
							field.setAccessible(true);
							((View) field.get(getDatePicker())).setVisibility(View.GONE);
						}
					}
				} catch (SecurityException e) {
					Log.e(TAG, e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
				} catch (IllegalAccessException e) {
					Log.e(TAG, e.getMessage());
				}
			}
			super.onStart();
		}
	}
}
