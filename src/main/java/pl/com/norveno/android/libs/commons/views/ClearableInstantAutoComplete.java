/*
 * Autocomplete field with a clear icon at its right edge, shown only while it holds text and is
 * enabled. onTextChanged keeps the icon and mClearVisible in step. onTouchEvent clears the text on
 * a press inside the icon and also swallows the release that follows, using mStateClear to link
 * the two events.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import pl.com.norveno.android.libs.commons.R;

public class ClearableInstantAutoComplete extends InstantAutoComplete {

    protected Drawable mX;
    /**
     * Set by the press that cleared the text and reset by the next ACTION_UP, so that release
     * never reaches the superclass.
     */
    private boolean mStateClear = false;
    private boolean mClearVisible = true;

    public ClearableInstantAutoComplete(Context context) {
        super(context);
        createClearDrawable();
    }

    public ClearableInstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        createClearDrawable();
    }

    public ClearableInstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createClearDrawable();
    }

    private void createClearDrawable() {
        mX = getResources().getDrawable(R.drawable.ic_clear);
        mX.setAlpha(getResources().getInteger(R.integer.default_icon_opacity));
        // set the position of img
        mX.setBounds(0, 0, (int) getResources().getDimension(R.dimen.button_size_drop_down), (int) getResources().getDimension(R.dimen.button_size_drop_down));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The icon strip is its intrinsic width just inside the right padding.
            if (mClearVisible && (event.getX() > (getWidth() - getPaddingRight() - mX.getIntrinsicWidth()))) {
                setText("");
                setCompoundDrawables(null, null, null, null);
                mClearVisible = false;
                clearFocus();
                mStateClear = true;
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && mStateClear) {
            clearFocus();
            mStateClear = false;
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        if (!getText().toString().equals("") && isEnabled()) {
            setCompoundDrawables(null, null, mX, null);
            mClearVisible = true;
        } else {
            setCompoundDrawables(null, null, null, null);
            mClearVisible = false;
        }
        super.onTextChanged(text, start, before, after);
    }
}
