/*
 * Shows a list of strings as cells of a draggable grid, each cell inflating the library's item
 * layout and putting one string into its text view. A view handed back for reuse already holds a
 * ViewHolder in its tag, so the text view is looked up only when a cell is first inflated, and
 * every later call just sets the text.
 */
package pl.com.jaldetra.dynamicgrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.R;

public class StringDynamicGridAdapter extends BaseDynamicGridAdapter {


    public StringDynamicGridAdapter(Context context, List<String> items, int columnCount) {
        super(context, items, columnCount);
    }

    public StringDynamicGridAdapter(Context context, String[] items, int columnCount) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList, which the grid
        // can resize.
        super(context, new ArrayList(Arrays.asList(items)), columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both constructors take only strings, so the cast holds for every position.
        final String item = (String) getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null parent means the layout's root attributes are not fitted to the grid.
            convertView = layoutInflater.inflate(R.layout.dynamic_grid_view_item, null);

            holder = new ViewHolder();
            holder.itemTxt = (TextView) convertView.findViewById(R.id.grid_item_txt);

            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder set when it was first inflated, so no
            // findViewById is needed here.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemTxt.setText(item);
        return convertView;
    }

    private class ViewHolder {
        TextView itemTxt;
    }
}
