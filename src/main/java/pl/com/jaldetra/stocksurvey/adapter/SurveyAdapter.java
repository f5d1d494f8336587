/*
 * Shows one row per Survey with species, assortment, both diameters, height and stand floor. A tap
 * on the row or on its inner content layout is reported to the listener with the row's view, not
 * with the item or its position. The list is shared by reference, as in the other adapters.
 */
package pl.com.jaldetra.stocksurvey.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.db.entities.Survey;
import pl.com.jaldetra.stocksurvey.listener.OnSurveyItemClickListener;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyHolder> {
    private ArrayList<Survey> data;
    private OnSurveyItemClickListener listener;

    public SurveyAdapter(ArrayList<Survey> data, OnSurveyItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public SurveyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_survey, parent, false);
        return new SurveyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SurveyHolder holder, int position) {
        Survey item = data.get(position);
        holder.speciesTxt.setText(item.getSpecies());
        holder.assortmentTxt.setText(item.getAssortment());
        // Concatenating with an empty string turns the numeric values into text for setText.
        holder.diameter1Txt.setText(item.getDiameter1() + "");
        holder.diameter2Txt.setText(item.getDiameter2() + "");
        holder.heightTxt.setText(item.getHeight() + "");
        // The stand floor is shown one higher than stored, so a stored 0 displays as "1".
        holder.standFloorTxt.setText((item.getStandFloor() + 1) + "");

        holder.bindListener(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class SurveyHolder extends RecyclerView.ViewHolder {

        TextView speciesTxt, assortmentTxt;
        TextView diameter1Txt, diameter2Txt, heightTxt, standFloorTxt;
        /**
         * Gets its own click listener because a tap on this inner layout does not reach the row's
         * listener by itself.
         */
        LinearLayout contentLayout;

        public SurveyHolder(View itemView) {
            super(itemView);

            this.speciesTxt = (TextView) itemView.findViewById(R.id.species_txt);
            this.assortmentTxt = (TextView) itemView.findViewById(R.id.assortment_txt);
            this.diameter1Txt = (TextView) itemView.findViewById(R.id.diameter1_txt);
            this.diameter2Txt = (TextView) itemView.findViewById(R.id.diameter2_txt);
            this.heightTxt = (TextView) itemView.findViewById(R.id.height_txt);
            this.standFloorTxt = (TextView) itemView.findViewById(R.id.stand_floor_txt);
            this.contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);

        }

        /**
         * Both listeners pass the same itemView, so the listener sees the same argument wherever
         * in the row the tap lands.
         */
        public void bindListener(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSurveyItemClick(itemView);
                }
            });
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSurveyItemClick(itemView);
                }
            });
        }
    }
}
