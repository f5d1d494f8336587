/*
 * Single-method callback contract through which an implementer receives the clicked survey View.
 */
package pl.com.jaldetra.stocksurvey.listener;

import android.view.View;

public interface OnSurveyItemClickListener {

    public void onSurveyItemClick(View item);
}
