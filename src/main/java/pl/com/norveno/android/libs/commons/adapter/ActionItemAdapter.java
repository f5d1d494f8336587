/*
 * Adapts a list of ActionItem entries to rows built from the platform select_dialog_item layout,
 * each a TextView with the item's icon to the left of its title. When emptyListRes is supplied and
 * the list is empty, getCount reports one row and getView returns a progress spinner with that
 * text instead. updateActionItems replaces the list, and setStates changes enabled flags by title
 * so the next redraw shows them.
 */
package pl.com.norveno.android.libs.commons.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionItemAdapter extends ArrayAdapter<ActionItem> {
	private static final float COMPOUND_DRAWABLE_PADDING_DIP = 6f;
	/**
	 * The adapter reads this list rather than ArrayAdapter's own storage, which is why getItem and
	 * getCount are overridden; the constructor replaces this initial list.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final LayoutInflater layoutInflater;
	private final Resources resources;
	/**
	 * Icon edge length in pixels, or null to keep each drawable's intrinsic size.
	 */
	private final Integer drawableDimension ;
	private final Integer emptyListRes ;

	public ActionItemAdapter(Context context, final List<ActionItem> actionItems, final Integer drawableDimensionRes, Integer emptyListRes) {
		super(context, android.R.layout.select_dialog_item,
				android.R.id.text1);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.actionItems = actionItems;
		this.resources = context.getResources();
		
		if (drawableDimensionRes==null){
			this.drawableDimension = null;
		}else{
			// getDimension returns pixels as a float, and the cast truncates, so 24.75 becomes 24.
			this.drawableDimension = (int) resources.getDimension(drawableDimensionRes);
		}
		this.emptyListRes = emptyListRes;
	}
	@Override
	public ActionItem getItem(int position) {
		// While the placeholder row shows, this list is empty, so getItem(0) would throw; getView
		// does not call it in that state.
		return this.actionItems.get(position);
	}
	
	@Override
	public int getCount() {
		// Example: with emptyListRes set and no items this gives 1, the placeholder row; three
		// items give 3 whether or not emptyListRes is set.
		return emptyListRes!=null && this.actionItems.size()==0
				? 1
				: this.actionItems.size();
	}

	public void updateActionItems(final List<ActionItem> actionItems) {
		// Only the reference is stored, so later changes the caller makes to the list show up on
		// the next redraw.
		this.actionItems = actionItems;
		if (emptyListRes!=null && actionItems.size()==0){
			super.clear();
		}
		// Makes the list view call getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's TextView in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		// The placeholder row is built fresh on each call and carries no tag, so if it comes back
		// as convertView, the null-tag check below inflates a new row instead of casting it.
		if (emptyListRes!=null && actionItems.size() == 0) {
			view = prepareLoadingElement();
		}else{
			ViewHolder viewHolder;

			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						android.R.layout.select_dialog_item, parent, false);
				viewHolder.textView = (TextView) convertView
						.findViewById(android.R.id.text1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ActionItem actionItem = this.getItem(position);
			if (actionItem.imageDrawable != null) {
				if (drawableDimension!=null){
					// setCompoundDrawables needs bounds set first; this sets them on the item's
					// own Drawable instance.
					actionItem.imageDrawable.setBounds(0, 0, drawableDimension, drawableDimension);
					viewHolder.textView.setCompoundDrawables(actionItem.imageDrawable, null, null, null);
				}else{
					viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
						actionItem.imageDrawable, null, null, null);
				}
			} else if (actionItem.imageResource != -1) {
				if (drawableDimension!=null){
					Drawable iconDrawable = resources.getDrawable(actionItem.imageResource);
					iconDrawable.setBounds(0, 0, drawableDimension, drawableDimension);
					viewHolder.textView.setCompoundDrawables(iconDrawable, null, null, null);
				}else{
					viewHolder.textView
							.setCompoundDrawablesWithIntrinsicBounds(
									actionItem.imageResource, 0, 0, 0);
				}
			}
			if (!actionItem.getState()) {
				viewHolder.textView.setEnabled(false);
			} else {
				viewHolder.textView.setEnabled(true);
			}
			if (actionItem.titleResource == null) {
				viewHolder.textView.setText(actionItem.titleString);
			} else {
				viewHolder.textView.setText(actionItem.titleResource);
			}
			// Converts 6dp to pixels with rounding: at density 1.5 this is 6*1.5+0.5=9.5,
			// truncated to 9.
			int drawablePadding = (int) (resources.getDisplayMetrics().density * COMPOUND_DRAWABLE_PADDING_DIP + 0.5f);
			viewHolder.textView.setCompoundDrawablePadding(drawablePadding);
			
			view = convertView;
		}
		return view;
	}

	/**
	 * Builds a horizontal row as wide as the parent, with an indeterminate spinner followed by the
	 * emptyListRes text, both centered.
	 */
	private View prepareLoadingElement() {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar pb = new ProgressBar(getContext());
		pb.setIndeterminate(true);
		layout.addView(pb);
		TextView tv = new TextView(getContext());
		tv.setText(emptyListRes);
		layout.addView(tv);
		return layout;
	}

	/**
	 * Matches by titleString only, so items titled through titleResource, and titles missing from
	 * the map, keep their state; a key mapped to null throws NullPointerException on unboxing, and
	 * nothing is redrawn until notifyDataSetChanged is called.
	 */
	public void setStates(HashMap<String, Boolean> items) {
		for (ActionItem actionItem : actionItems){
			if (items.containsKey(actionItem.titleString))
				actionItem.setEnabled(items.get(actionItem.titleString));
		}
		
	}
}
