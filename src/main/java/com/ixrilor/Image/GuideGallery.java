package com.ixrilor.Image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.ixrilor.activity.SplashActivity;

/**
 * The home screen's banner gallery. A change of selection moves SplashActivity's points
 * (changePointView with the banner's index among the eight); a touch holds the activity's timed
 * scrolling until the finger lifts.
 */
public class GuideGallery extends Gallery {
	/** The banners the points stand for (ImageAdapter repeats them). */
	public static final int POINT_COUNT = 8;
	private SplashActivity m_iact;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(SplashActivity iact) {
		m_iact = iact;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_iact.changePointView(position % POINT_COUNT);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_iact != null && m_iact.timeTaks != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The timer task waits while timeCondition is false ...
				m_iact.timeTaks.timeCondition = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ... until SplashActivity's time thread sees timeFlag false and wakes it.
				m_iact.timeFlag = false;
			}
		}
		return super.onTouchEvent(event);
	}
}
