/*
 * A popup window of ActionItem rows, inflated from the horizontal or the vertical layouts chosen
 * at construction. addActionItem appends a row to the track and gives it the next position index.
 * show measures the content, places it beside the anchor within the screen and shows the arrow on
 * the anchor's side. A tap hands the row's position and action id to the listener and then
 * dismisses.
 */
package com.ixrilor.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrilor.R;

/**
 * A popup of ActionItem rows next to an anchor view, laid out in a row (HORIZONTAL) or a column
 * (VERTICAL). Choosing a row hands its action id to the listener and closes the popup.
 */
public class QuickAction extends PopupWindow {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mOrientation;
	private View mRootView;
	private ViewGroup mTrack;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	/**
	 * Count of rows added so far; it becomes the position of the next row and is never reset.
	 */
	private int mChildPos = 0;
	private OnActionItemClickListener mItemClickListener;

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context, int orientation) {
		super(context);
		mContext = context;
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		// Any orientation other than HORIZONTAL uses the vertical layouts.
		mRootView = mInflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal
				: R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside or the back key close the popup.
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setTouchable(true);
		// Focusable so the back key reaches the popup and closes it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(ActionItem action) {
		View container = mInflater.inflate(mOrientation == HORIZONTAL ? R.layout.action_item_horizontal
				: R.layout.action_item_vertical, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}
		// Copied into finals so each row's listener keeps its own position and id.
		final int pos = mChildPos++;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is optional; the popup closes either way.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		mTrack.addView(container);
	}

	/**
	 * Shows the popup below the anchor, or above it when there is more room there, with the arrow
	 * pointing at the anchor's middle.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		// Measured with no limits to get the content's natural size before it is shown.
		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		// Centred on the anchor, then kept on screen: anchor centre 50 with width 300 gives -100,
		// raised to 0; anchor centre 1000 on a 1080 screen gives 850, lowered to 780.
		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		// Goes above when there is more room above: top 1500 and bottom 1600 on a 1920 screen
		// leave 320 below, so it goes above.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
		// Above the anchor the top is clamped at 0; below it starts at the anchor's bottom edge.
		int yPos = onTop ? Math.max(0, anchorRect.top - rootHeight) : anchorRect.bottom;

		ImageView showArrow = onTop ? mArrowDown : mArrowUp;
		ImageView hideArrow = onTop ? mArrowUp : mArrowDown;
		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.GONE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// Puts the arrow under the anchor's centre relative to the popup's left edge: centre 50,
		// xPos 0 and a 20 px arrow give a margin of 40.
		param.leftMargin = Math.max(0, anchorRect.centerX() - xPos - showArrow.getMeasuredWidth() / 2);

		showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
