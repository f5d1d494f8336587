/*
 * Holds one menu entry for ActionItemAdapter: an icon given as a Drawable or as a resource id, a
 * title given as a string resource id or as a plain string, an enabled flag that starts true, and
 * a free tag object.
 */
package pl.com.norveno.android.libs.commons.adapter;

import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable imageDrawable;
	/**
	 * The adapter treats -1 as no icon, and a non-null imageDrawable takes precedence over this
	 * id.
	 */
	public int imageResource;
	/**
	 * An Integer so that null can mean no resource; when it is non-null the adapter shows it
	 * instead of titleString.
	 */
	public Integer titleResource;
	public String titleString;
	private boolean isEnabled = true;
	public Object tag;

	public ActionItem(int imageResource, Integer titleResource) {
		this.imageResource = imageResource;
		this.titleResource = titleResource;
	}

	public ActionItem(int imageResource, String titleString) {
		this.imageResource = imageResource;
		this.titleString = titleString;
	}

	public ActionItem(Drawable imageDrawable, String titleString) {
		this.imageDrawable = imageDrawable;
		this.titleString = titleString;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setEnabled(boolean state) {
		isEnabled = state;  
	}

	public boolean getState() {
		return this.isEnabled;
	}
}
