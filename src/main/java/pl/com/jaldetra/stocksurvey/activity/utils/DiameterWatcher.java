/*
 * Checks a diameter field against a minimum that depends on the assortment shown in another view.
 * The field's error is set or cleared after every edit, and also on demand through validate.
 */
package pl.com.jaldetra.stocksurvey.activity.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.jaldetra.stocksurvey.R;

public class DiameterWatcher implements TextWatcher {
    private EditText diameterTxt;
    private TextView assortmentTxt;
    private Context context;

    public DiameterWatcher(EditText diameterTxt, TextView assortmentTxt) {
        this.diameterTxt = diameterTxt;
        this.assortmentTxt = assortmentTxt;
        this.context = diameterTxt.getContext();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isValidDiameterValue(s.toString())) {
            diameterTxt.setError(null);
        } else {
            diameterTxt.setError(context.getString(R.string.wrong_value));
        }
    }

    /**
     * Empty or unparsable text, such as a lone "." or "-", is invalid. Otherwise the minimum is
     * chosen by matching the assortment text against string resources. For example, with a2,
     * "14.9" fails and "15" passes.
     */
    private boolean isValidDiameterValue(String txt) {
        boolean result;
        // The assortment is read on each call, so changing it alone does not recheck the diameter.
        String assortment = assortmentTxt.getText().toString();
        if (txt.isEmpty()) {
            result = false;
        } else {
            double value;
            try {
                value = Double.parseDouble(txt);
            } catch (NumberFormatException e) {
                // incomplete input such as "." or "-"
                return false;
            }
            if (assortment.equals(context.getString(R.string.a2))) {
                result = (value >= 15);
            } else if (assortment.equals(context.getString(R.string.a3))
                    || assortment.equals(context.getString(R.string.a6))) {
                result = (value >= 35);
            } else if (assortment.equals(context.getString(R.string.a4))
                    || assortment.equals(context.getString(R.string.a7))) {
                result = (value >= 17);
            } else if (assortment.equals(context.getString(R.string.a5))) {
                result = (value >= 25);
            } else {
                // Any other assortment, including an empty one, needs at least 7.
                result = (value >= 7);
            }
        }
        return result;
    }

    /**
     * Runs the same check on the field's current text, so a caller can recheck after the
     * assortment changes.
     */
    public void validate() {
        if (isValidDiameterValue(diameterTxt.getText().toString())) {
            diameterTxt.setError(null);
        } else {
            diameterTxt.setError(context.getString(R.string.wrong_value));
        }
    }
}
