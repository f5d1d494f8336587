package pl.com.jaldetra.stocksurvey.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given height in pixels above every row but the first.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final int height;

    public RecyclerDivider(int height) {
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = height;
        }
    }
}
