/*
 * Keeps one non-cancelable progress dialog per activity under a fixed tag, driven by static
 * synchronized helpers, and shows its message as HTML. IS_RUNNING is a process-wide flag:
 * showDialog sets it, hideDialog clears it, and updateMessage and showOrUpdate check it before
 * touching the dialog. The instance side handles dismissal after state saving: dismiss records the
 * request, and onResume replays it. onResume also closes a dialog whose hideDialog came while it
 * could not be found. The shown text is saved in the bundle and restored on re-creation.
 */
package pl.com.norveno.android.libs.commons.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import pl.com.norveno.android.libs.commons.R;

/**
 * Use:
 * ProgressInfoDialogFragment.showDialog(getActivity(), yourStartMessage);
 * and
 * ProgressInfoDialogFragment.hideDialog(getActivity());
 */
public class ProgressInfoDialogFragment extends DialogFragment {

    public static final String TAG = ProgressInfoDialogFragment.class.getSimpleName();
    public static final String MESSAGE_PARAM = "message";
    private static final String DIALOG_TAG = "progressInfoDialog";
    private static final String PROGRESS_INFO_TEXT_KEY = "progressInfoText.Text";
    private TextView progressInfoText;
    private String progressInfo = null;
    private boolean wasDismissed = false;
    private boolean wasSavedInstanceState = false;

    /**
     * Static, so it is shared by all activities and instances rather than tracked per dialog.
     */
    private static final AtomicBoolean IS_RUNNING = new AtomicBoolean(false);

    /**
     * Replaces any existing dialog rather than stacking a second one. If the activity is
     * finishing, nothing is shown, but the flag is still set.
     */
    public static synchronized void showDialog(Activity context, String message) {
        if(IS_RUNNING.get()) {
            DialogFragment fragment = (DialogFragment) context.getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if(fragment != null)
                fragment.dismissAllowingStateLoss();
        }
        ProgressInfoDialogFragment infoDialog = new ProgressInfoDialogFragment();
        infoDialog.setCancelable(false);
        infoDialog.setProgressInfo(message);
        if(!context.isFinishing()) {
            infoDialog.show(context.getFragmentManager(), DIALOG_TAG);
        }
        IS_RUNNING.set(true);
    }

    public static synchronized void hideDialog(Activity context) {
        // Cleared first, so a dialog not found now, such as one being re-created, sees the flag in
        // onResume and hides itself.
        IS_RUNNING.set(false);
        DialogFragment fragment = (DialogFragment) context.getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public static synchronized void updateMessage(Activity context, String newMessage) {
        if(IS_RUNNING.get()) {
            ProgressInfoDialogFragment infoDialog = (ProgressInfoDialogFragment) context.getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if(infoDialog != null) {
                infoDialog.setProgressInfo(newMessage);
            }
        }
    }

    /**
     * Falls back to showDialog when the flag is set but no fragment is found, for example after
     * the activity was replaced.
     */
    public static synchronized void showOrUpdate(Activity context, String message) {
        if(IS_RUNNING.get()) {
            ProgressInfoDialogFragment infoDialog = (ProgressInfoDialogFragment) context.getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if(infoDialog != null) {
                infoDialog.setProgressInfo(message);
            } else {
                showDialog(context, message);
            }
        } else {
            showDialog(context, message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.progress_info_dialog, container);
        progressInfoText = (TextView) v.findViewById(R.id.progress_info_progressInfoText);

        // The saved value is the plain text taken from the TextView, so on restore it goes through
        // fromHtml a second time.
        if (savedInstanceState != null){
            progressInfoText.setText(Html.fromHtml(savedInstanceState.getString(PROGRESS_INFO_TEXT_KEY)));
        } else if (progressInfo != null) {
            progressInfoText.setText(Html.fromHtml(progressInfo));
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }


    /**
     * Safe to call before the view exists; the stored value is applied in onCreateView.
     */
    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
        if (progressInfoText != null) {
            progressInfoText.setText(Html.fromHtml(progressInfo));
        }
    }

    @Override
    public void dismiss() {
        // While state is saved the real dismissal is skipped, and onResume replays it through this
        // flag.
        wasDismissed = true; // to assure that dismiss was called during saveInstance state

        if (!wasSavedInstanceState) {
            super.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before the replay so the deferred dismiss below actually reaches super.dismiss().
        wasSavedInstanceState = false;

        if (wasDismissed) {
            dismiss();
        }

        if (!IS_RUNNING.get()) {
            hideDialog(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        wasSavedInstanceState = true;
        super.onSaveInstanceState(outState);
        // Relies on onCreateView having set progressInfoText.
        outState.putString(PROGRESS_INFO_TEXT_KEY, progressInfoText.getText().toString());

    }
}
