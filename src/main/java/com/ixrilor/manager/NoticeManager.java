package com.ixrilor.manager;

/**
 * Keeper of the friend-request notices (entity.Notice). The first commit only declares a field of
 * this type (SettingsActivity) and calls nothing on it.
 */
public class NoticeManager {
}
