package com.ixrilor.switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch for the settings rows: a rounded track, green when on and grey when off, with
 * the knob at the right or the left end. A tap toggles it (CompoundButton), which calls the
 * OnCheckedChangeListener.
 */
public class Switch extends CompoundButton {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private final float mDensity;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 52x30 dp unless the parent fixes or caps it; at density 2 that is 104x60 px.
		setMeasuredDimension(resolveSize((int) (52 * mDensity), widthMeasureSpec),
				resolveSize((int) (30 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = 2 * mDensity;
		mTrack.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// Half the height rounds the ends into half circles. The knob sits one radius in from an
		// end and is drawn smaller by the inset, so a ring of the track shows around it.
		float radius = mTrack.height() / 2;
		mPaint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		float cx = isChecked() ? mTrack.right - radius : mTrack.left + radius;
		canvas.drawCircle(cx, mTrack.centerY(), radius - inset, mPaint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws when the state is set from code as well.
		invalidate();
	}
}
