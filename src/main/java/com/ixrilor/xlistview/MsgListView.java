/*
 * Tracks the finger in onTouchEvent by its raw Y. Moves at the top set the header's height and
 * state, and lifting the finger chooses between refresh, collapse and load-more. Every constructor
 * adds the header before any adapter is set, and the owner has to call stopRefresh to collapse it
 * after a refresh.
 */
package com.ixrilor.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down from its top: a MsgHeader grows with the pull, and
 * releasing it past its content height calls IXListViewListener.onRefresh until stopRefresh.
 * With setPullLoadEnable(true), pulling up at the bottom calls onLoadMore.
 */
public class MsgListView extends ListView {
	/**
	 * Damping: the header grows by the finger's travel divided by 1.8, so a 90 px drag adds 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	private MsgHeader mHeaderView;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullLoad;
	/**
	 * -1 means no gesture is being tracked, so a MOVE that arrives without a DOWN seen here starts
	 * tracking from its own position.
	 */
	private float mLastY = -1;
	private float mDownY;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public MsgListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new MsgHeader(context);
		addHeaderView(mHeaderView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mHeaderView.getState() == MsgHeader.STATE_REFRESHING) {
			mHeaderView.setState(MsgHeader.STATE_NORMAL);
			mHeaderView.setVisiableHeight(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				mDownY = mLastY;
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A downward move, or any move while the header is open, resizes the header only when
			// the list is at the top and no refresh is running. The event is consumed so the list
			// does not scroll at the same time.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)
					&& mHeaderView.getState() != MsgHeader.STATE_REFRESHING) {
				mHeaderView.setVisiableHeight((int) (mHeaderView.getVisiableHeight() + deltaY / OFFSET_RADIO));
				mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()
						? MsgHeader.STATE_READY : MsgHeader.STATE_NORMAL);
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any net upward travel since DOWN counts as a pull up for load-more.
			boolean pulledUp = mDownY - ev.getRawY() > 0;
			mLastY = -1;
			if (mHeaderView.getState() == MsgHeader.STATE_READY) {
				mHeaderView.setState(MsgHeader.STATE_REFRESHING);
				mHeaderView.setVisiableHeight(mHeaderView.getContentHeight());
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (mHeaderView.getState() == MsgHeader.STATE_NORMAL) {
				// Collapses a header that was not pulled far enough. getCount includes the header,
				// so the last-item check compares against the full adapter count.
				mHeaderView.setVisiableHeight(0);
				if (mEnablePullLoad && pulledUp && mListViewListener != null
						&& getLastVisiblePosition() == getCount() - 1) {
					mListViewListener.onLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
