/*
 * Shows a list of surveys whose item clicks open a context menu with edit and remove actions. Edit
 * starts AddSurveyActivity with the current valuation and the chosen survey. Remove asks for
 * confirmation and then hands the survey to the host activity through
 * OnFragmentInteractionListener. The host supplies data through setValuation and setSurveys, and
 * can empty the list with clearSurveys. setSurveys must run only after onViewCreated, because it
 * uses the adapter and views created there.
 */
package pl.com.jaldetra.stocksurvey.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.activity.AddSurveyActivity;
import pl.com.jaldetra.stocksurvey.activity.utils.ActivityResults;
import pl.com.jaldetra.stocksurvey.adapter.SurveyAdapter;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;
import pl.com.jaldetra.stocksurvey.listener.OnSurveyItemClickListener;
import pl.com.jaldetra.stocksurvey.view.ContextMenuRecyclerView;
import pl.com.jaldetra.stocksurvey.view.RecyclerDivider;

public class SurveysFragment extends Fragment {

    /**
     * Bundle keys for saved state; VALUATION is also the Intent extra key that editSurvey uses for
     * the valuation.
     */
    private static final String LIST = "list";
    private static final String VALUATION = "valuation";
    private static final int RECYCLER_DIVIDER_HEIGHT = 14;
    private OnFragmentInteractionListener mListener;
    /**
     * The adapter holds this same list object, so setSurveys refills it in place instead of
     * replacing it.
     */
    private ArrayList<Survey> surveys;
    private SurveyAdapter adapter;
    private ContextMenuRecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Set in onAttach and cleared in onDetach; used for dialogs, intents and the menu inflater.
     */
    private Activity activity;
    /**
     * Set by the host through setValuation and passed on when a survey is edited.
     */
    private Valuation valuation;

    public SurveysFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, the fields survive a configuration change, so the bundle
        // restore below matters when the fragment is truly recreated.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            valuation = savedInstanceState.getParcelable(VALUATION);
            surveys = savedInstanceState.getParcelableArrayList(LIST);
        }

        // Guarantees a non-null list when there is no bundle or the key is absent, since the
        // adapter is built on it.
        if (surveys == null) {
            surveys = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_surveys, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recycler);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A tap on a row opens the context menu for that child view, and the menu info then
        // carries the row's position.
        adapter = new SurveyAdapter(surveys, new OnSurveyItemClickListener() {
            @Override
            public void onSurveyItemClick(View view) {
                recyclerView.showContextMenuForChild(view);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerDivider(RECYCLER_DIVIDER_HEIGHT));

        // Without this registration, onCreateContextMenu would not be called for the recycler.
        registerForContextMenu(recyclerView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.getMenuInflater().inflate(R.menu.survey_context_menu, menu);
        menu.setHeaderTitle(R.string.survey);
        menu.setHeaderIcon(R.mipmap.ic_launcher);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast relies on the menu info coming from ContextMenuRecyclerView, and its position
        // indexes surveys.
        ContextMenuRecyclerView.RecyclerContextMenuInfo info =
                (ContextMenuRecyclerView.RecyclerContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();
        if (id == R.id.context_menu_edit) {
            editSurvey(info.position);
        } else if (id == R.id.context_menu_remove) {
            removeSurvey(info.position);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(VALUATION, valuation);
        outState.putParcelableArrayList(LIST, surveys);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // A host that does not implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onSurveyDelete(Survey survey);
    }

    /**
     * Only forwards the survey; the list changes only when the host calls setSurveys or
     * clearSurveys.
     */
    public void deleteSurvey(Survey survey) {
        mListener.onSurveyDelete(survey);
    }

    /**
     * The survey is looked up by position when Yes is pressed, not when the menu item is chosen.
     * The No button has no listener, so it only closes the dialog.
     */
    private void removeSurvey(final int position) {
        new AlertDialog.Builder(activity).setTitle(R.string.delete_survey)
                .setMessage(R.string.delete_survey_question)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Survey survey = surveys.get(position);
                        deleteSurvey(survey);
                    }
                })
                .show();
    }

    /**
     * Sends the valuation, the survey and an EDIT flag of true to AddSurveyActivity.
     */
    private void editSurvey(int position) {
        Survey survey = surveys.get(position);
        Intent intent = new Intent(activity, AddSurveyActivity.class);
        intent.putExtra(VALUATION, valuation);
        intent.putExtra(AddSurveyActivity.SURVEY, survey);
        intent.putExtra(AddSurveyActivity.EDIT, true);
        // Started from the activity, so the result comes back to the activity's
        // onActivityResult, not to this fragment.
        activity.startActivityForResult(intent, ActivityResults.ACTIVITY_RESULT_SURVEY);
    }

    /**
     * Copies the given items into the shared list, so a list of 3 surveys leaves exactly those 3.
     * It then shows the recycler and hides the progress bar.
     */
    public void setSurveys(ArrayList<Survey> surveys) {
        this.surveys.clear();
        this.surveys.addAll(surveys);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The null checks let this run before onCreate or onViewCreated. The recycler stays hidden
     * until setSurveys shows it again.
     */
    public void clearSurveys() {
        if (surveys != null) {
            surveys.clear();
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the valuation only; it is used at the next edit and saved with the instance state.
     */
    public void setValuation(Valuation valuation) {
        this.valuation = valuation;
    }
}
