// Stand-in for the Baidu location SDK (com.baidu.location): the position reminder callback (never called by the stand-in).
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
