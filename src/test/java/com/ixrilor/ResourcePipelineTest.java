package com.ixrilor;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
	@Test
	public void startLayoutInflatesFromTheApk() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.start_layout, null);
		View backsetting = root.findViewById(R.id.backsetting);
		assertNotNull(backsetting);
		backsetting.setBackgroundResource(R.drawable.satrtpicturw);
		assertNotNull(backsetting.getBackground());
	}
}
