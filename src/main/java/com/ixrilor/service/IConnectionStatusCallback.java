package com.ixrilor.service;

/**
 * What XXService reports about its connection, on the main thread.
 */
public interface IConnectionStatusCallback {
	/**
	 * @param connectedState 1 connecting, 0 connected, -1 failed or disconnected
	 * @param reason why it failed ("" otherwise); the login screen shows it as it is
	 */
	public void connectionStatusChanged(int connectedState, String reason);
}
