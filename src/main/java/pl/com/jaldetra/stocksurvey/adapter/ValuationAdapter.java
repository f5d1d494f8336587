/*
 * Shows a single-choice list of valuations. Each row has the formatted address, a radio button, an
 * edit button and a remove button. The checked row is tracked by index in checkedPosition, which
 * starts at the position of the last valuation id kept in Properties. Taps update that index and
 * pass the position to the listener. Other rows' radio buttons change only when they are rebound.
 */
package pl.com.jaldetra.stocksurvey.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import pl.com.jaldetra.stocksurvey.Properties;
import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.entities.Valuation;
import pl.com.jaldetra.stocksurvey.listener.OnValuationItemClickListener;

public class ValuationAdapter extends RecyclerView.Adapter<ValuationAdapter.ValuationHolder> {

    private ArrayList<Valuation> data;
    private OnValuationItemClickListener listener;
    /**
     * An index into data, not a valuation id; updateCheckedPosition derives it.
     */
    private int checkedPosition;

    public ValuationAdapter(ArrayList<Valuation> data, OnValuationItemClickListener listener) {
        this.data = data;
        this.listener = listener;
        updateCheckedPosition();
    }

    @Override
    public ValuationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_valuation, parent, false);
        return new ValuationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ValuationHolder holder, int position) {
        Valuation item = data.get(position);
        holder.nameTxt.setText(item.getFormattedAddress());

        // When rows are bound, only the row at checkedPosition is drawn as checked.
        holder.radioButton.setChecked(position == checkedPosition);
        // INVISIBLE rather than GONE keeps the button's space, so rows with and without it line
        // up.
        holder.editBtn.setVisibility(item.isEditable() ? View.VISIBLE : View.INVISIBLE);

        holder.bindListener(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Linear search that returns the index of the first item with a matching id, or 0 if none
     * matches. For ids [4, 7, 9], id 7 gives 1 and id 5 gives 0. An empty list also gives 0, which
     * is not a valid row.
     */
    public static int getValuationPosition(int id, ArrayList<Valuation> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }

    public class ValuationHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        RadioButton radioButton;
        ImageButton editBtn;
        ImageButton removeBtn;

        public ValuationHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.valuation_name_txt);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio_btn);
            editBtn = (ImageButton) itemView.findViewById(R.id.valuation_edit_btn);
            removeBtn = (ImageButton) itemView.findViewById(R.id.valuation_remove_btn);
        }

        /**
         * The position is captured at bind time. A row tap checks the radio button in code, while
         * a tap on the radio button itself relies on the button checking itself. Both paths update
         * checkedPosition only after notifying the listener.
         */
        public void bindListener(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onValuationRadioChanged(position);
                    radioButton.setChecked(true);
                    checkedPosition = position;
                }
            });
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onValuationRadioChanged(position);
                    checkedPosition = position;
                }
            });
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditValuationClick(position);
                }
            });
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemoveValuationClick(position);
                }
            });
        }
    }

    /**
     * Reads the last valuation id again and maps it to an index, falling back to 0. It does not
     * notify the adapter, so the caller must refresh the rows for the change to show.
     */
    public void updateCheckedPosition() {
        int id = Properties.getLastValuationId();
        checkedPosition = getValuationPosition(id, data);
    }
}
