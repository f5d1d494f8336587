/*
 * Holds a clock time in a non-focusable text field. Touching it opens a TimePickerDialog that
 * starts at the time parsed from the current text. The chosen hour and minute come back through
 * onTimeSet, are zero-padded to HH:mm and passed to setTime, which rewrites them in the 12-hour
 * pattern when the device does not use 24-hour time. A clear icon sits at the right edge while the
 * text is non-empty, and a touch on that strip empties the field. getTimeIn24 reads the text back
 * in either form, and both patterns come from string resources.
 */
package pl.com.norveno.android.libs.commons.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.com.norveno.android.libs.commons.R;
import pl.com.norveno.android.libs.commons.lang.StringUtils;

public class TimePickerField extends TextView implements TimePickerDialog.OnTimeSetListener {

	protected Drawable clearDrawable;
	/**
	 * Matches H:mm or HH:mm from 0:00 to 23:59, e.g. 9:05 or 23:59, and tells showTimePicker and
	 * getTimeIn24 that the text is in the 24-hour form.
	 */
	private String PATTERN_24 = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
	/**
	 * Matches hours 1 to 12 with an optional whitespace character before an am/pm suffix in any
	 * case, e.g. 11:30 pm or 7:05AM.
	 */
	private String	PATTERN_12 = "(1[012]|[1-9]):[0-5][0-9](\\s)?(?i)(am|pm)";	
	private TimePickerDialog timePickerDialog;
	/**
	 * Set from the setTimeNow attribute; when true, readAttributes fills the field with the
	 * current time at inflation.
	 */
	private boolean setNow = false;
	
	public TimePickerField(Context context) {
		super(context);
		createDrawable();
	}

	public TimePickerField(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Seeded with 1:01, but showTimePicker builds a new dialog from the field's text before
		// each show.
		timePickerDialog = new TimePickerDialog(getContext(), this, 1, 1, DateFormat.is24HourFormat(getContext()));
		
		setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Not focusable, so no keyboard opens; text arrives through the dialog, setTime or
		// setText.
		setFocusable(false);
		createDrawable();
		readAttributes(context, attrs);		
	}

	public TimePickerField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createDrawable();
		readAttributes(context, attrs);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimePickerField, 0, 0);
		try {
			setNow = a.getBoolean(R.styleable.TimePickerField_setTimeNow, false);			
		} finally {
			a.recycle();
		}
		
		// The current time is formatted with the 24-hour or 12-hour resource pattern to match the
		// device setting.
		if (setNow) {
			SimpleDateFormat timeFormatter;
			if (DateFormat.is24HourFormat(context)) {
				timeFormatter = new SimpleDateFormat(context.getString(R.string.time_24h_format));
			}
			else {
				timeFormatter = new SimpleDateFormat(context.getString(R.string.time_12h_format));
			}
			Calendar cal = Calendar.getInstance();
			setText(timeFormatter.format(cal.getTime()));
		}
	}
	
	private void createDrawable() {
		clearDrawable = getResources().getDrawable(R.drawable.ic_clear);
		clearDrawable.setAlpha(getResources().getInteger(R.integer.default_icon_opacity));
		clearDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.button_size_drop_down), (int) getResources().getDimension(R.dimen.button_size_drop_down));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// A touch whose x falls within the drawable's intrinsic width, measured in from the right
		// padding, counts as a tap on the clear icon.
		if (event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
			this.setText("");
			this.setCompoundDrawables(null, null, null, null);
			ret = super.onTouchEvent(event);
		} else {		
			// Only ACTION_DOWN opens the dialog, so the move and up events of the same tap don't
			// open it again.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {				
				showTimePicker();
			}
			ret = super.onTouchEvent(event);
		}				
		return ret;
	}


	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// The icon follows getText() rather than the text argument, and an empty field shows no
		// icon.
		setCompoundDrawables(null, null, this.getText().toString().equals("") ? null : clearDrawable, null);
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}


	protected void showTimePicker() {
		// If a dialog is already showing, nothing happens; otherwise a new one is built so it
		// opens at the time in the field.
		if (timePickerDialog == null || !timePickerDialog.isShowing()) {			
			Calendar c = Calendar.getInstance();
			int hour = -1;
			int minute = -1;
			SimpleDateFormat dateFormat;
			
			String date = getText().toString();
			if (!StringUtils.isNullOrEmpty(date)) {			
				try {
					if (date.matches(PATTERN_24)) {
						dateFormat = new SimpleDateFormat(get24hFormat());
						Date d = dateFormat.parse(date);
						c.setTime(d);
						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
					} else if (date.matches(PATTERN_12)) {
						dateFormat = new SimpleDateFormat(get12hFormat());
						// Whitespace is removed before parsing, so "7:05 pm" is parsed as
						// "7:05pm".
						Date d = dateFormat.parse(date.replaceAll("\\s+",""));
						c.setTime(d);
						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
					}
				} catch (ParseException e) {
					c = Calendar.getInstance();
					hour = c.get(Calendar.HOUR_OF_DAY);
					minute = c.get(Calendar.MINUTE);
				}			
			}
			else {
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
			}
			
			timePickerDialog = new TimePickerDialog(this.getContext(), this, hour, minute, DateFormat.is24HourFormat(getContext()));
			timePickerDialog.show();
		}
	}

	/**
	 * Expects input in the 24-hour resource pattern. Null or empty input leaves the text
	 * unchanged, and a parse failure is only logged.
	 */
	public void setTime(String date) {
		if (!StringUtils.isNullOrEmpty(date)) {			
			try {
				if (DateFormat.is24HourFormat(getContext())) 
				{
					setText(date);					
				} else {
					setText(to12(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getTimeIn24() {
		String date = getText().toString();
		if (!StringUtils.isNullOrEmpty(date)) {
			try {
				if (date.matches(PATTERN_24)) {
					return date;
				} else if (date.matches(PATTERN_12)) {		
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat(get12hFormat());
					Date d;				
					d = sdf.parse(date.replaceAll("\\s+",""));
					c.setTime(d);
					// The fields are joined without padding, so "7:05pm" gives "19:5".
					return String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(c.get(Calendar.MINUTE));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}	
		}	
		return "";
	}
	
	private String get12hFormat() {
		return getContext().getString(R.string.time_12h_format);
	}

	private String get24hFormat() {
		return getContext().getString(R.string.time_24h_format);
	}	
	
	private String to12(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(get24hFormat());
		Date d = sdf.parse(date);
		Calendar c = Calendar.getInstance();
		c.setTime(d);	
		sdf = new SimpleDateFormat(get12hFormat());
		// Upper-casing with the English locale turns the am/pm marker into AM/PM, which PATTERN_12
		// still matches when the text is read back.
		return sdf.format(d).toUpperCase(Locale.ENGLISH);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String h;
		// Zero-pads both parts, so 9 and 5 give "09:05" for setTime.
		if (hourOfDay < 10) {
			h = "0" + String.valueOf(hourOfDay);
		} else {
			h = String.valueOf(hourOfDay);
		}
		
		String m;
		if (minute < 10) {
			m = "0" + String.valueOf(minute);
		} else {
			m = String.valueOf(minute);
		}
		
		setTime(h + ":" + m);
	}	
}
