/*
 * Makes an AutoCompleteTextView act as a drop-down picker. Tapping the right-hand expand icon, or
 * focusing the field, lists all suggestions. performFiltering passes an empty constraint to the
 * superclass, so typed text never narrows the list. The enoughToFilter flag, changed by text
 * edits, focus and icon taps, decides whether the widget's own filtering may show the list.
 * mAttached keeps icon taps from acting while the view is not attached to a window.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import pl.com.norveno.android.libs.commons.R;
import pl.com.norveno.android.libs.commons.lang.StringUtils;

public class ValuePickerDropDown extends AutoCompleteTextView {

	protected Drawable downDrawable;
	private boolean mAttached = false;
	private boolean enoughToFilter = true;
	
	public ValuePickerDropDown(Context context) {
		super(context);
		createDropDownDrawable();
		setCompoundDrawables(null, null, downDrawable, null);
	}

	public ValuePickerDropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		createDropDownDrawable();
		setCompoundDrawables(null, null, downDrawable, null);
	}

	public ValuePickerDropDown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createDropDownDrawable();
		setCompoundDrawables(null, null, downDrawable, null);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Empty text allows filtering and puts the expand icon back; any typed text blocks the
		// widget's automatic filtering.
		if (StringUtils.isNullOrEmpty(text)) {
			enoughToFilter = true;
			setCompoundDrawables(null, null, downDrawable, null);
		}
		else {
			enoughToFilter = false;
		}
	}

	@Override
	public boolean enoughToFilter() {
		return enoughToFilter;
	}
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Ignores the typed text and keyCode, so the adapter's filter always gets an empty
		// constraint and returns every entry it accepts for it.
		super.performFiltering("", 0);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			enoughToFilter = true;
			// enoughToFilter is set first so that the list shown by this filtering pass is not
			// blocked by text left in the field.
			performFiltering("", 0);
		}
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
		boolean ret = false;
		// The hit test uses the drawable's intrinsic width from the right padding. The event is
		// consumed, so the superclass never sees this ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mAttached && event.getX() > getWidth() - getPaddingRight() - downDrawable.getIntrinsicWidth()) {
			enoughToFilter = true;
			requestFocus();
			showDropDown();
			ret = true;
		} else {			
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
	
	private void createDropDownDrawable() {
		downDrawable = getResources().getDrawable(R.drawable.ic_action_expand);
		downDrawable.setBounds(0, 0,
				(int) getResources().getDimension(R.dimen.button_size_drop_down),
				(int) getResources().getDimension(R.dimen.button_size_drop_down));
	}
}
