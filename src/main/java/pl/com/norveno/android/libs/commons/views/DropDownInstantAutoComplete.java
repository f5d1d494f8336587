/*
 * Autocomplete field that shows an expand icon at its right edge; each constructor loads the icon,
 * sizes it square to the drop-down button dimension and sets it as the right compound drawable.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import pl.com.norveno.android.libs.commons.R;

public class DropDownInstantAutoComplete extends InstantAutoComplete {

    protected Drawable downDrawable;

    public DropDownInstantAutoComplete(Context context) {
        super(context);
        createDropDownDrawable();
    }

    public DropDownInstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        createDropDownDrawable();
    }

    public DropDownInstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createDropDownDrawable();
    }

    private void createDropDownDrawable() {
        downDrawable = getResources().getDrawable(R.drawable.ic_action_expand);
        // set the position of img
        downDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.button_size_drop_down), (int) getResources().getDimension(R.dimen.button_size_drop_down));
        // Decoration only: no touch handling for the icon is defined here, so touches go to
        // InstantAutoComplete.
        setCompoundDrawables(null, null, downDrawable, null);
    }
}
