/*
 * Image view that works as a gradient picker: a press opens a modal ListPopupWindow over a
 * GradientArrayAdapter, and picking an item stores its position and uses that item as the view's
 * background. getMoreColors reads the selected entry's color stops from the adapter. It spreads
 * them over numberOfColors slots and fills each gap between stops with getIntermediateColors.
 * setAdapter must be called before a press or getMoreColors, since both use mAdapter.
 */
package pl.com.norveno.android.libs.commons.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

public class SelectViewAutoComplete extends ImageView implements android.widget.AdapterView.OnItemClickListener {

	ListPopupWindow listPopupWindow;
	GradientArrayAdapter mAdapter;
	/**
	 * Defaults to the first adapter entry until an item is clicked or the setter runs.
	 */
	int selectedPosition = 0;

	public SelectViewAutoComplete(Context context) {
		super(context);
	}

	public SelectViewAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Splits a packed color into red, green and blue bytes, dropping alpha; 0xFF336699 gives {51,
	 * 102, 153}.
	 */
	int[] getColorRGB(int color) {
		int[] rgb = new int[] { (color >> 16) & 0xFF, (color >> 8) & 0xFF, (color >> 0) & 0xFF };
		return rgb;
	}

	public int[] getMoreColors(int numberOfColors) {
		int[] tmp = mAdapter.getColorAtPosition(getSelectedPosition());
		int[] retCol;
		Integer colors[] = new Integer[numberOfColors];
		int[][] colorTab = new int[tmp.length][3];

		for (int x = 0; x < tmp.length; x++) {
			colorTab[x] = getColorRGB(tmp[x]);
		}

		// The first stop goes to index 0 and the last to numberOfColors - 1, with the inner stops
		// at the truncated running sum of the spacing. With 10 colors and 3 stops the spacing is
		// 5.0, so stops land at 0, 5 and 9 and the other slots stay null.
		double timeForNewColors = (double) numberOfColors / (double) (colorTab.length - 1);
		double tmpD = timeForNewColors;
		int q = 1;

		for (int i = 0; i < numberOfColors; i++) {

			if (i == 0) {
				colors[i] = Color.rgb(colorTab[0][0], colorTab[0][1], colorTab[0][2]);

			} else if (i == numberOfColors - 1) {
				colors[i] = Color.rgb(colorTab[colorTab.length - 1][0], colorTab[colorTab.length - 1][1],
						colorTab[colorTab.length - 1][2]);

			} else if (i == (int) tmpD) {
				colors[i] = Color.rgb(colorTab[q][0], colorTab[q][1], colorTab[q][2]);
				tmpD += timeForNewColors;
				q++;
			}
		}

		Integer previous = null;
		Integer next = null;
		Integer[] intermeteColors;
		int differens = 1;
		q = 0;
		ArrayList<Integer> returnColors = new ArrayList<>();

		// Copies each stop and replaces each run of null slots with that many interpolated colors
		// between the stops around it. In the example above, slots 1 to 4 become four colors from
		// stop 0 toward stop 1 and slots 6 to 8 become three toward stop 2, so ten colors come
		// back, all opaque.
		for (int c = 0; c < colors.length; c++) {
			q++;

			if (colors[c] != null) {
				previous = colors[c];

				returnColors.add(colors[c]);
			} else if (colors[c] == null) {
				// advances q to the next defined color so it stays in step with c
				for (; q < colors.length; q++) {

					if (colors[q] != null) {
						next = colors[q];

						break;
					} else {
						differens++;
					}
				}

				intermeteColors = getIntermediateColors(previous, next, differens);

				for (Integer col : intermeteColors) {
					returnColors.add(col);
				}

				// Skips the rest of the filled run; the loop's own increment then lands on the
				// next stop.
				c += differens - 1;
				differens = 1;
			}
		}

		retCol = new int[returnColors.size()];

		for (int i = 0; i < returnColors.size(); i++) {
			retCol[i] = returnColors.get(i);

		}

		return retCol;
	}

	private Integer[] getIntermediateColors(Integer p, Integer n, int differens) {
		Integer[] colors = new Integer[differens];

		int[] previous = getColorRGB(p);
		int[] next = getColorRGB(n);

		// Integer step per channel, so the colours end one step before the next stop. With previous
		// 200, next 100 and differens 2 the step is 33, and the outputs are 167 and 134.
		int diffR = (previous[0] - next[0]) / (differens + 1);
		int diffG = (previous[1] - next[1]) / (differens + 1);
		int diffB = (previous[2] - next[2]) / (differens + 1);

		// make sure values are not positive
		if (diffR > 0) {
			diffR *= -1;
		}

		if (diffG > 0) {
			diffG *= -1;
		}

		if (diffB > 0) {
			diffB *= -1;
		}

		int changeR = 0, changeG = 0, changeB = 0;

		// Because the step is non-positive, the sign test below moves each channel toward next
		// whether it rises or falls: previous 100, next 200 and differens 2 give step -33 and
		// outputs 133 and 166.
		for (int position = 0; position < differens; position++) {
			changeR += diffR;
			changeG += diffG;
			changeB += diffB;

			colors[position] = Color
					.rgb(previous[0] < next[0] ? previous[0] - changeR : previous[0] + changeR,
							previous[1] < next[1] ? previous[1] - changeG : previous[1]
									+ changeG, previous[2] < next[2] ? previous[2] - changeB
									: previous[2] + changeB);
		}

		return colors;
	}

	public <T extends GradientArrayAdapter> void setAdapter(GradientArrayAdapter adapter) {
		mAdapter = adapter;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new popup is built and shown for each press, so one tap opens one. Only the latest is
		// kept for closePopup.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}
		listPopupWindow = new ListPopupWindow(getContext());
		listPopupWindow.setAdapter(mAdapter);
		listPopupWindow.setAnchorView(this);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(this);
		listPopupWindow.show();

		return super.onTouchEvent(event);
	}

	/**
	 * Dismisses only the most recently created popup, and does nothing before the first press.
	 */
	public void closePopup() {
		if (listPopupWindow != null) {
			listPopupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		// setBackground exists only from API 16 (Jelly Bean), so older releases fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(mAdapter.getItem(position));
		} else {
			setBackgroundDrawable(mAdapter.getItem(position));
		}
		// Closes the popup after the choice, with the new position already stored for
		// getMoreColors.
		listPopupWindow.dismiss();
	}
}
