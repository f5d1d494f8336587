package pl.com.jaldetra.stocksurvey.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Address field that always holds exactly ADDRESS_LENGTH characters, the stored form that
 * Valuation.getFormattedAddress reads as parts of 6, 4 and 2: short input is padded with spaces
 * at the end, and a longer one loses trailing spaces first, then whatever is past the limit.
 */
public class AddressEditText extends EditText {

    public static final int ADDRESS_LENGTH = 12;

    public AddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change below calls this again; the text is in form once it is 12 long.
                int selection = getSelectionStart();
                if (s.length() < ADDRESS_LENGTH) {
                    s.append(' ');
                } else if (s.length() > ADDRESS_LENGTH) {
                    int last = s.length() - 1;
                    s.delete(s.charAt(last) == ' ' ? last : ADDRESS_LENGTH, s.length());
                }
                if (selection >= 0) {
                    setSelection(Math.min(selection, ADDRESS_LENGTH));
                }
            }
        });
        setText("");
    }
}
