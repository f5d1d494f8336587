/*
 * Autocomplete text field whose right-hand compound drawable works as a button: a down arrow while
 * the text is empty and a clear icon once text is present. onTextChanged swaps the two icons and
 * records the choice in mClearVisible. onTouchEvent reads that flag and mAttached to decide
 * whether a press at the right edge clears the text or opens the drop-down. When fromListOnly is
 * set, by XML attribute or setter, losing focus runs isValueValid, which snaps matching text to
 * the adapter's spelling or vibrates.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import pl.com.norveno.android.libs.commons.R;
import pl.com.norveno.android.libs.commons.lang.StringUtils;

public class SearchableDropDownAutoComplete extends AutoCompleteTextView {

    private Drawable clearDrawable;
    protected Drawable downDrawable;
    private boolean mClearVisible = false;
    private boolean mAttached = false;
    private boolean fromListOnly = false;

	public SearchableDropDownAutoComplete(Context context) {
        super(context);

        // The drawables must exist before setCompoundDrawables is given downDrawable, so the field
        // starts with the arrow shown.
        createDropDownDrawable();
        setCompoundDrawables(null, null, downDrawable, null);
    }

    public SearchableDropDownAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);

        createDropDownDrawable();

        setCompoundDrawables(null, null, downDrawable, null);

        loadAttributes(context, attrs);
    }

    public SearchableDropDownAutoComplete(Context context, AttributeSet attrs, int defStyle, Drawable dropdownDrawable) {
        super(context, attrs, defStyle);
        createDropDownDrawable();
        setCompoundDrawables(null, null, downDrawable, null);
        loadAttributes(context, attrs);
    }

    /**
     * Reads the fromListOnly styled attribute, defaulting to false when absent; the TypedArray is
     * recycled in finally even if reading throws.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SearchableDropDownAutoComplete,
                0, 0);
        try {
            fromListOnly = a.getBoolean(R.styleable.SearchableDropDownAutoComplete_fromListOnly, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (StringUtils.isNullOrEmpty(text)) {
            setCompoundDrawables(null, null, downDrawable, null);
            mClearVisible = false;
        } else {
            setCompoundDrawables(null, null, clearDrawable, null);
            mClearVisible = true;
        }

    }

	/**
	 * Returning true means filtering is never held back by a minimum number of typed characters,
	 * zero included.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}

	/**
	 *
	 * @param fromListOnly if true, the value is checked against the adapter when focus is lost
	 */
	public void setFromListOnly(boolean fromListOnly) {

		this.fromListOnly = fromListOnly;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (focused) {
			// Filters on the current text at focus gain so the suggestions match what is already
			// typed.
			performFiltering(getText(), 0);
		} else if (!focused && fromListOnly) {
			isValueValid();
		}
	}

	/**
	 * Checks whether text on text field is equal to one from adapter.
	 * Adapter should consist of String objects
	 *
	 * @return false if value isn't from adapter
	 */
	public boolean isValueValid() {
		// Empty text counts as valid. Otherwise the adapter is scanned only if its first item is a
		// String. A case-insensitive match replaces the text with the adapter's spelling, so
		// "warsaw" becomes "Warsaw" if that is the item. An empty adapter or one with non-String
		// items leaves found false.
		boolean found = false;

		if (StringUtils.isNullOrEmpty(getText())) {
			found = true;
		} else if (getAdapter().getCount() > 0 && getAdapter().getItem(0) instanceof String) {
			for (int i = 0; i < getAdapter().getCount(); i++) {
				if (getAdapter().getItem(i).toString().equalsIgnoreCase(getText().toString())) {
					setText(getAdapter().getItem(i).toString());
					found = true;
					break;
				}
			}
		}

		// If text from edit text not found in adapter
		if (!found) {
			valueNotPicked();
		}

		return found;
	}

	/**
	 * Alerts user if value isn't from adapter and needs to be picked from list
	 */
	private void valueNotPicked() {
		// The pattern alternates off and on durations in milliseconds, giving three 20 ms pulses
		// 120 ms apart; -1 plays it once without repeating.
		Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(new long[] { 0, 20, 120, 20, 120, 20, 120}, -1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// A down press hits the icon when x lies within the icon's intrinsic width of the right
		// padding edge: width 400, right padding 16 and icon width 48 give x > 336. Clearing is
		// checked first, so while text is present the icon clears rather than opening the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mClearVisible
		        && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {

			setText("");
			mClearVisible = false;
			setCompoundDrawables(null, null, downDrawable, null);

		} else if (event.getAction() == MotionEvent.ACTION_DOWN && mAttached
				&& event.getX() > getWidth() - getPaddingRight() - downDrawable.getIntrinsicWidth()) {

			showDropDown();

		} else {

			return super.onTouchEvent(event);
		}

		// Handled presses return true without calling super, so the text view does not also
		// process that down event.
		return true;
	}

    private void createDropDownDrawable() {
        // setCompoundDrawables uses each drawable's bounds, so both icons get an explicit square
        // size from the same dimension resource.
        downDrawable = getResources().getDrawable(R.drawable.ic_action_expand);
        downDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.button_size_drop_down), (int) getResources()
                .getDimension(R.dimen.button_size_drop_down));

        clearDrawable = getResources().getDrawable(R.drawable.ic_clear);
        clearDrawable.setAlpha(getResources().getInteger(R.integer.default_icon_opacity));
        clearDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.button_size_drop_down), (int) getResources().getDimension(
                R.dimen.button_size_drop_down));
    }
}
