/*
 * Gives a caller access to the XXService and the MainActivity host.
 */
package com.ixrilor.activity;

import com.ixrilor.service.XXService;

public interface FragmentCallBack {

	public XXService getService();
	
	public MainActivity getMainActivity();
	
}
