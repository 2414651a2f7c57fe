/*
 * Shared static state: an int set to 9 and a list of Activity instances.
 */
package com.ixrilor.pictrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();

}
