/*
 * Posts the runnable to the view's message queue with View.post.
 */
package com.ixrilor.pictrue;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK14
{
	public static void postOnAnimation(View view, Runnable runnable)
	{
		view.post(runnable);
	}
}
