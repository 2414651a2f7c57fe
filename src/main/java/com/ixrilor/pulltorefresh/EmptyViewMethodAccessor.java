package com.ixrilor.pulltorefresh;

import android.view.View;

/**
 * Implementers expose both the public and the internal empty-view setter.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Set's the View to show if the adapter is empty
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the Internal {@link #setEmptyView(View)} method to setup the
	 * proper listeners
	 */
	public void setEmptyViewInternal(View emptyView);
	
}
