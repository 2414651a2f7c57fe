package com.ixrilor.ui.selfview;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Press and hold to record a voice message: AMR audio from the microphone goes to the save path
 * while the finger is down. On release the listener gets the path and the length in seconds; a
 * recording under a second, or one cancelled by sliding the finger well above the button, is deleted
 * and reported with a null path.
 */
public class RecordButton extends Button {
	private static final int MIN_SECONDS = 1;
	private static final int CANCEL_DP = 50;

	private String mFileName;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private long startTime;
	private boolean canceling;
	private CharSequence normalText;

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath, int time);
	}

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Kept so that the label can be restored on release.
			normalText = getText();
			setPressed(true);
			setText("松开 结束");
			canceling = false;
			startRecording();
			break;
		case MotionEvent.ACTION_MOVE:
			// Y is relative to the button's top, so this means more than 50 dp above it; at
			// density 2 that is 100 px.
			boolean cancel = event.getY() < -CANCEL_DP * getResources().getDisplayMetrics().density;
			if (cancel != canceling) {
				canceling = cancel;
				setText(cancel ? "松开手指，取消发送" : "松开 结束");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			setText(normalText);
			// ACTION_CANCEL, when the parent takes the gesture, always counts as cancelled.
			finishRecord(canceling || event.getAction() == MotionEvent.ACTION_CANCEL);
			break;
		}
		return true;
	}

	private void startRecording() {
		// Set before prepare, so a failed start still has a time.
		startTime = System.currentTimeMillis();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed start leaves recorder null; the release then reports a null path.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	private void finishRecord(boolean cancelled) {
		boolean started = recorder != null;
		boolean recorded = started;
		if (started) {
			try {
				recorder.stop();
			} catch (Exception e) {
				// stop() throws when nothing was captured yet
				recorded = false;
			}
			recorder.release();
			recorder = null;
		}
		// Whole seconds, truncated: 1.9 s gives 1.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		String path = mFileName;
		if (!recorded || cancelled || seconds < MIN_SECONDS) {
			// The toast is only for real recordings that were too short, not for cancels or failed
			// starts.
			if (started && !cancelled && seconds < MIN_SECONDS) {
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			}
			if (mFileName != null) {
				// Deleted even when no file was created.
				new File(mFileName).delete();
			}
			path = null;
		}
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(path, seconds);
		}
	}
}
