/*
 * Lists valuations in a RecyclerView whose rows offer edit, remove and a radio choice. Edit opens
 * AddValuationActivity in edit mode. Remove confirms and then passes the valuation to the host.
 * The radio choice records the chosen id in Properties and reports the valuation to the host. The
 * host must implement OnFragmentInteractionListener; it is asked to load data as soon as the
 * fragment attaches, and it delivers the data through setValuations, which replaces both the list
 * and the adapter. The row callbacks exist twice with the same behaviour: once as a field used by
 * setValuations, and once inline for the adapter built in onViewCreated.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import pl.com.jaldetra.stocksurvey.Properties;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.activity.AddValuationActivity;
import pl.com.jaldetra.stocksurvey.activity.utils.ActivityResults;
import pl.com.jaldetra.stocksurvey.adapter.ValuationAdapter;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;
import pl.com.jaldetra.stocksurvey.listener.OnValuationItemClickListener;

public class ValuationsFragment extends Fragment {

    public static final String TAG = ValuationsFragment.class.getSimpleName();
    private static final String LIST = "list";

    private OnFragmentInteractionListener mListener;
    /**
     * setValuations replaces this reference outright, and the callbacks read the field when a
     * click happens, so they always see the latest list.
     */
    private ArrayList<Valuation> valuations;
    private ValuationAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Activity activity;

    /**
     * Used by each adapter created in setValuations. Its methods read valuations, adapter and
     * mListener at call time.
     */
    private OnValuationItemClickListener onValuationItemClickListener = new OnValuationItemClickListener() {

        @Override
        public void onEditValuationClick(int position) {
            Intent intent = new Intent(activity, AddValuationActivity.class);
            intent.putExtra(AddValuationActivity.EDIT, true);
            intent.putExtra(AddValuationActivity.VALUATION, valuations.get(position));
            // The result is delivered to the host activity's onActivityResult.
            activity.startActivityForResult(intent, ActivityResults.ACTIVITY_RESULT_VALUATION);
        }

        @Override
        public void onRemoveValuationClick(final int position) {
            new AlertDialog.Builder(activity).setTitle(R.string.delete_valuation)
                    .setMessage(R.string.delete_valuation_question)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // The position captured for the dialog is resolved against the list
                            // only when Yes is pressed.
                            Valuation valuation = valuations.get(position);
                            deleteValuation(valuation);
                        }
                    })
                    .show();
        }

        @Override
        public void onValuationRadioChanged(int position) {
            Valuation valuation = valuations.get(position);
            // The previous id must be read before it is overwritten below. Refreshing its row lets
            // that row redraw its radio state. For example, if the last id sits at position 2 and
            // the user picks position 4, row 2 is refreshed and the id of row 4 is stored.
            int id = Properties.getLastValuationId();
            adapter.notifyItemChanged(ValuationAdapter.
                    getValuationPosition(id, valuations));
            Properties.setLastValuationId(valuation.getId());

            // The host receives the chosen valuation after the id has been saved.
            mListener.onValuationSelected(valuation);
        }
    };


    public ValuationsFragment() {
        // Required empty public constructor
    }


    public interface OnFragmentInteractionListener {
        void onValuationSelected(Valuation valuation);
        void onValuationDelete(Valuation valuation);
        void requestDataLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the list across configuration changes; the bundle covers full recreation.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            valuations = savedInstanceState.getParcelableArrayList(LIST);
        }

        // Ensures the adapter built in onViewCreated gets a non-null list even when no data has
        // arrived yet.
        if (valuations == null) {
            valuations = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_valuations, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Builds the adapter over whatever list is current, which may already hold data if
        // setValuations ran before the view existed.
        adapter = new ValuationAdapter(valuations, new OnValuationItemClickListener() {

            @Override
            public void onEditValuationClick(int position) {
                Intent intent = new Intent(activity, AddValuationActivity.class);
                intent.putExtra(AddValuationActivity.EDIT, true);
                intent.putExtra(AddValuationActivity.VALUATION, valuations.get(position));
                activity.startActivityForResult(intent, ActivityResults.ACTIVITY_RESULT_VALUATION);
            }

            @Override
            public void onRemoveValuationClick(final int position) {
                new AlertDialog.Builder(activity).setTitle(R.string.delete_valuation)
                        .setMessage(R.string.delete_valuation_question)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {

                                Valuation valuation = valuations.get(position);
                                deleteValuation(valuation);
                            }
                        })
                        .show();
            }


            @Override
            public void onValuationRadioChanged(int position) {

                Valuation valuation = valuations.get(position);
                int id = Properties.getLastValuationId();
                // Only the previously selected row is notified here; the clicked row is left to
                // the adapter.
                adapter.notifyItemChanged(ValuationAdapter.getValuationPosition(id, valuations));
                Properties.setLastValuationId(valuation.getId());

                mListener.onValuationSelected(valuation);
            }
        });

        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list reference current at save time, including one replaced by setValuations.
        outState.putParcelableArrayList(LIST, valuations);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            // This runs before onCreate and before any view exists. If the host replies at once,
            // setValuations finds no recycler, which is why it checks for null.
            mListener.requestDataLoad();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        // activity is assigned only after requestDataLoad returns; setValuations does not use it,
        // so an immediate reply still works.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * When the view exists, the new adapter is attached and the progress bar is hidden.
     * progressBar is set together with recyclerView in onViewCreated, so it is non-null here.
     * Without a view, onViewCreated later wraps this same list in its own adapter.
     */
    public void setValuations(ArrayList<Valuation> valuations) {
        this.valuations = valuations;
        adapter = new ValuationAdapter(this.valuations, onValuationItemClickListener);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only notifies the host; the displayed list stays unchanged until the next setValuations.
     */
    public void deleteValuation(Valuation valuation) {
        mListener.onValuationDelete(valuation);
    }
}
