package com.ixrilor.quickaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {
	@Test
	public void choosingARowHandsItsIdToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		QuickAction quickAction = new QuickAction(activity, QuickAction.VERTICAL);
		quickAction.addActionItem(new ActionItem(4, "打开", null));
		quickAction.addActionItem(new ActionItem(9, "删除", null));
		final int[] got = { -1, -1 };
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				got[0] = pos;
				got[1] = actionId;
			}
		});
		quickAction.show(anchor);
		ViewGroup tracks = (ViewGroup) quickAction.getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(1).performClick();
		assertEquals(1, got[0]);
		assertEquals(9, got[1]);
		assertFalse(quickAction.isShowing());
	}
}
