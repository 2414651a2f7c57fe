package com.ixrilor.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Labels and drawable for a pull-to-refresh loading view; the pull, release and refreshing labels
 * match the three stages of a pull.
 */
public interface ILoadingLayout
{

	/**
	 * Set the last update label. Shown to the user in certain scenarios
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the drawable used in the loading layout. This is usually an Image,
	 * but can be a rotating image
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * Set the text to display when the user has half-pulled and a refresh call
	 * has yet to happen.
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the text to display whilst the refresh is actually running
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the text to display when the user has pulled enough that a refresh
	 * will be done on release
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
