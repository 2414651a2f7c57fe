package com.ixrilor.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction: the id handed to the listener, the title shown and an optional icon.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	/**
	 * The title or the icon may be null; QuickAction hides the missing one.
	 */
	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
