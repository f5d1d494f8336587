/*
 * List adapter of horizontal color gradients, one row per entry in the colors table. The
 * constructor builds a left-to-right GradientDrawable from each row into list, so index i of list,
 * of colors and of the adapter all refer to the same gradient. getView shows that drawable as the
 * background of an ImageView, and getColorAtPosition hands back the raw colors of the chosen row.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.com.norveno.android.libs.commons.R;

public class GradientArrayAdapter extends ArrayAdapter<GradientDrawable> {

    /**
     * There are 25 rows of 2 to 11 colors each, listed left to right. The first 16 rows form
     * pairs, each second row being the previous one reversed.
     */
    int colors[][] = {
            { Color.BLUE, Color.RED },
            { Color.RED,  Color.BLUE },
            { Color.WHITE,  Color.RED },
            { Color.RED,  Color.WHITE },
            { Color.WHITE,  Color.BLUE },
            { Color.BLUE,  Color.WHITE },
            { Color.rgb(165, 0, 38), Color.rgb(215, 48, 39), Color.rgb(244, 109, 67), Color.rgb(253, 174, 97), Color.rgb(254, 224, 144), Color.rgb(255, 255, 191), Color.rgb(224, 243, 248), Color.rgb(171, 217, 233) },
            { Color.rgb(171, 217, 233), Color.rgb(224, 243, 248), Color.rgb(255, 255, 191), Color.rgb(254, 224, 144), Color.rgb(253, 174, 97), Color.rgb(244, 109, 67), Color.rgb(215, 48, 39), Color.rgb(165, 0, 38) },
            { Color.WHITE, Color.YELLOW },
            { Color.YELLOW,  Color.WHITE },
            { Color.WHITE, Color.MAGENTA },
            { Color.MAGENTA,  Color.WHITE },
            { Color.WHITE, Color.GREEN },
            { Color.GREEN,  Color.WHITE },
            { Color.WHITE, Color.CYAN },
            { Color.CYAN,  Color.WHITE },
            { Color.rgb(165, 0, 38), Color.rgb(255, 255, 191), Color.rgb(49, 54, 149) },
            { Color.rgb(127, 59, 8), Color.rgb(248, 248, 248), Color.rgb(45, 0, 75) },
            { Color.rgb( 84, 28, 5), Color.rgb(245,245,245), Color.rgb(0, 60, 48) },
            { Color.rgb( 64,0, 75), Color.rgb(247,247, 247), Color.rgb( 0, 68, 27) },
            { Color.rgb(142, 1, 82), Color.rgb(247, 247, 247), Color.rgb(39, 100, 25)},
            { Color.rgb(103, 0, 31), Color.rgb(247,247, 247), Color.rgb(5,48, 97)},
            { Color.rgb(103, 0, 31), Color.rgb(255,255, 255), Color.rgb(26,26, 26)},
            { Color.rgb(165, 0, 38), Color.rgb(244, 109, 67), Color.rgb(254, 224, 144), Color.rgb(224, 243, 248), Color.rgb(116, 173, 209), Color.rgb( 49,54, 149)},
            { Color.rgb(158, 1, 66), Color.rgb(213, 62, 79), Color.rgb(244, 109, 67), Color.rgb(253, 174, 97), Color.rgb(254, 224, 139), Color.rgb(255, 255, 191), Color.rgb(230, 245, 152), Color.rgb(171, 221, 164), Color.rgb(102, 194, 165), Color.rgb(50, 136, 189), Color.rgb(94, 79, 162)}
    };

    ArrayList <GradientDrawable> list;
    Context context;

    /**
     * getCount and getItem read list, so the ArrayAdapter's own item storage, which this
     * constructor leaves empty, plays no part in what is shown.
     */
    public GradientArrayAdapter(Context context) {
        super(context, R.layout.gradient_picker_list_item2);
        list = new ArrayList<GradientDrawable>();
        for(int[] c : colors)
            list.add(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, c));
        this.context = context;
    }

    /**
     * Uses the same index as getItem; a position outside 0 to 24 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] getColorAtPosition(int position) {
        return colors[position];
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GradientDrawable getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Follows the view holder pattern: a new row is inflated and its ImageView cached in the
        // tag, while a recycled row reuses the cached ImageView. Either way the background is set
        // for the current position, since a recycled row still shows its old gradient.
        View rowView = convertView;
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout root's layout_ attributes are ignored.
            rowView = inflater.inflate(R.layout.gradient_picker_list_item, null, false);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.rowView = (ImageView) rowView.findViewById(R.id.ivTest);
            // setBackground exists from API 16 (Jelly Bean); older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                viewHolder.rowView.setBackground(list.get(position));
            else
                viewHolder.rowView.setBackgroundDrawable(list.get(position));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                viewHolder.rowView.setBackground(list.get(position));
            else
                viewHolder.rowView.setBackgroundDrawable(list.get(position));
        }

        return rowView;
    }

    /**
     * Keeps the row's ImageView so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView rowView;
    }

}
