package pl.com.jaldetra.stocksurvey.listener;

/**
 * Each callback identifies the affected valuation only by its int id.
 */
public interface OnValuationItemClickListener {

    public void onValuationRadioChanged(int valuationId);

    public void onEditValuationClick(int valuationId);

    public void onRemoveValuationClick(int valuationId);
}
