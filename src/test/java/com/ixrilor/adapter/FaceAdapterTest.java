package com.ixrilor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceAdapterTest {
	/** Cell i of page p is face p * NUM + i, as ChatActivity's click reads it; cell NUM deletes. */
	@Test
	public void pagesSplitTheFacesAndEndInTheDeleteKey() {
		Object[] faces = XXApp.getInstance().getFaceMap().values().toArray();
		for (int page = 0; page < 9; page++) {
			FaceAdapter adapter = new FaceAdapter(RuntimeEnvironment.getApplication(), page);
			assertEquals(XXApp.NUM + 1, adapter.getCount());
			assertEquals(R.drawable.emotion_del_selector, adapter.getItem(XXApp.NUM));
			assertTrue(adapter.isEnabled(XXApp.NUM));
			for (int i = 0; i < XXApp.NUM; i++) {
				int index = page * XXApp.NUM + i;
				if (index < faces.length) {
					assertEquals(faces[index], adapter.getItem(i));
				} else {
					// The last page has fewer faces; its spare cells are empty and not clickable.
					assertEquals(0, adapter.getItem(i));
					assertFalse(adapter.isEnabled(i));
				}
			}
		}
	}
}
