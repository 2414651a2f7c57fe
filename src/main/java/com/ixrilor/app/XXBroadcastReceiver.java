package com.ixrilor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Registered in the manifest for connectivity changes; tells every screen in mListeners.
 */
public class XXBroadcastReceiver extends BroadcastReceiver {
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			for (EventHandler handler : new ArrayList<EventHandler>(mListeners))
				handler.onNetChange();
		}
	}

	/** A screen that reacts when the network comes or goes. */
	public interface EventHandler {
		void onNetChange();
	}
}
