package com.ixrilor.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilor.R;

/**
 * The pull-to-refresh header of a MsgListView (layout message_header). Its visible height follows
 * the pull; the hint says "pull", "release" or "loading" by state.
 */
public class MsgHeader extends LinearLayout {
	/**
	 * NORMAL while the pull is short of the content height, READY past it, REFRESHING from the
	 * release until MsgListView.stopRefresh.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;

	public MsgHeader(Context context) {
		this(context, null);
	}

	public MsgHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The container starts at height 0; the pull makes it taller.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.message_header, null);
		addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		mContent = mContainer.findViewById(R.id.msg_header_content);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		// The same state again changes nothing, so a move does not reset the texts each time.
		if (state == mState) {
			return;
		}
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(R.string.str_refresh_release);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.str_refresh_loadding);
			break;
		default:
			mHintTextView.setText(R.string.str_refresh_pull);
			break;
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		// Negative heights clamp to 0; at 0 the header is hidden.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// The layout param, not the drawn height, so it is current before a layout pass has run.
		return mContainer.getLayoutParams().height;
	}

	/** The height at which a release starts a refresh: the content's own height. */
	public int getContentHeight() {
		// getHeight is 0 until the content has been laid out.
		return mContent.getHeight();
	}
}
