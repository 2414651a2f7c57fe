package com.ixrilor.manager;

/**
 * Keeper of the friend-request notices (entity.Notice). SettingsActivity holds a field of this
 * type and calls nothing on it, so it has no members.
 */
public class NoticeManager {
}
