/*
 * Text field with a clear icon drawn at its right edge while it holds text and is enabled.
 * onTextChanged shows or hides the icon and sets mClearVisible, onTouchEvent reads that flag to
 * decide whether a press hits the icon, and setError puts the icon back after an error is cleared.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import pl.com.norveno.android.libs.commons.R;
import pl.com.norveno.android.libs.commons.lang.StringUtils;

public class ClearableEditText extends EditText {
    protected Drawable mX;
    /**
     * Tells onTouchEvent whether a press near the right edge should clear the text.
     */
    private boolean mClearVisible = true;

    public ClearableEditText(Context context) {
        super(context);
        createClearDrawable();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        createClearDrawable();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is the strip of the icon's intrinsic width just inside the right
            // padding, and only the press (ACTION_DOWN) is tested.
            if (mClearVisible && (event.getX() > (getWidth() - getPaddingRight() - mX.getIntrinsicWidth()))) {
                // Clearing the text also runs onTextChanged with empty text, which hides the icon
                // as well.
                setText("");
                this.setCompoundDrawables(null, null, null, null);
                mClearVisible = false;
                clearFocus();
                // The press is consumed so the superclass does not also handle it.
                result = true;
            }
        }

        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // przywrocenie ikony calyscenia po usunieciu błedu
        if (error == null && !StringUtils.isNullOrEmpty(getText()) && isEnabled()) {
            this.setCompoundDrawables(null, null, mX, null);
            mClearVisible = true;
            invalidate();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Uses the same text and enabled test as setError, so the icon shows only when there is
        // text that can be cleared.
        if (!getText().toString().equals("") && isEnabled()) {
            this.setCompoundDrawables(null, null, mX, null);
            mClearVisible = true;
        } else {
            this.setCompoundDrawables(null, null, null, null);
            mClearVisible = false;
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
