/*
 * Base dialog fragment for choosing an EPSG code, with a list, a filter input and a loading
 * indicator. onAttach binds the hosting activity as the OnEPSGPickedHandler that receives the
 * choice, and onDetach releases it. Subclasses fill the list, handle item clicks through this
 * listener, and call onFoundEPSGs once results exist, which swaps the loading view for the list.
 * EPSGWithLastPicked pairs a definition with a flag so recent choices can be marked.
 */
package pl.com.norveno.android.libs.commons.epsg;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pl.com.norveno.android.libs.commons.R;

public abstract class BaseEPSGPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Row layout for the list, left for subclasses to use in their adapters.
     */
    protected static final int LIST_VIEW_RESOURCE_ID = R.layout.dialog_epsg_picker_list_item;

    protected ListView listView;
    protected EditText epsgFilterInput;
    private View loadingView;

    protected OnEPSGPickedHandler mOnEpsgPickedListener;

    public interface OnEPSGPickedHandler {
        void onEPSGPicked(int epsg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so a host that does not implement the handler is
            // rejected at once with an IllegalStateException naming the interface.
            mOnEpsgPickedListener = (OnEPSGPickedHandler) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(activity.toString()
                    + " must implement " + OnEPSGPickedHandler.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that no pick is delivered to a detached activity; code in subclasses may find
        // it null after detach.
        mOnEpsgPickedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_epsg_picker, container, false);
        listView = (ListView) v.findViewById(R.id.epsg_list);
        epsgFilterInput = (EditText) v.findViewById(R.id.epsg_input);
        loadingView = v.findViewById(R.id.epsg_loading_progress);
        listView.setOnItemClickListener(this);

        getDialog().setTitle(R.string.dialog_pick_epsg);
        View view = getDialog().findViewById(android.R.id.title);
        // Makes the title a single line that scrolls forever (repeat limit -1). The marquee only
        // runs while the view is focusable and selected, which is why those flags are set as well.
        if (view != null && view instanceof TextView) {
            TextView titleTxt = (TextView) view;
            titleTxt.setSingleLine(true);
            titleTxt.setFocusable(true);
            titleTxt.setFocusableInTouchMode(true);
            titleTxt.setMarqueeRepeatLimit(-1);
            titleTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTxt.setSelected(true);
        }

        // Resizing the window for the soft keyboard keeps the list and filter input visible while
        // typing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return v;
    }

    protected void onFoundEPSGs() {
        // The visibility checks make repeated calls harmless. This must run after onCreateView,
        // because that is where both views are assigned.
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected static class EPSGWithLastPicked {
        private EPSGDefinition epsg;
        private boolean isLastPicked;

        public EPSGWithLastPicked(EPSGDefinition epsg, boolean isLastPicked) {
            this.epsg = epsg;
            this.isLastPicked = isLastPicked;
        }

        public EPSGDefinition getEpsg() {
            return epsg;
        }

        public boolean isLastPicked() {
            return isLastPicked;
        }
    }

}
