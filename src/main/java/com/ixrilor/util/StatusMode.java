package com.ixrilor.util;

import com.ixrilor.R;

/**
 * Presence states, from least to most available. A roster entry's status_mode column holds the
 * ordinal; the status_mode preference holds the name ("available", "xa", ...), which for all but
 * offline is also the Smack Presence.Mode name.
 */
public enum StatusMode {
	/**
	 * Order matters: roster rows store the ordinal, so inserting or reordering entries changes
	 * what saved rows mean.
	 */
	offline(-1), // 离线，无图标
	dnd(R.drawable.status_shield), // 请勿打扰
	xa(R.drawable.status_invisible), // 隐身
	away(R.drawable.status_leave), // 离开
	available(R.drawable.status_online), // 在线
	chat(R.drawable.status_qme); // Q我吧

	private final int drawableId;

	StatusMode(int drawableId) {
		this.drawableId = drawableId;
	}

	/** The status icon, or -1 when the state has none. */
	public int getDrawableId() {
		return drawableId;
	}
}
