package pl.com.jaldetra.stocksurvey.listener;

/**
 * Each callback identifies the affected valuation only by its position in the list.
 */
public interface OnValuationItemClickListener {

    public void onValuationRadioChanged(int position);

    public void onEditValuationClick(int position);

    public void onRemoveValuationClick(int position);
}
