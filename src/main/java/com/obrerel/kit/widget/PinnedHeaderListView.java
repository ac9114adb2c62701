/*
 * A ListView that draws one header view over the top of its rows. It measures and lays out the
 * header itself but never adds it as a child; dispatchDraw draws it after the rows. For the first
 * visible position, the adapter returns a state: 0 hides the header, 1 pins it at the top, and 2
 * lets the next section push it up and fade it. The list calls updatePinnedHeader from onLayout,
 * and it is public for callers outside the list.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {

		void configureHeader(View header, int position, int alpha);

		int getHeaderState(int position);
	}

	private View pinnedHeaderView;
	private int headerWidth;
	private int headerHeight;
	private PinnedHeaderAdapter pinnedAdapter;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The List View uses the adapter to decide how pinned header should be
	 * drawn.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement PinnedHeaderAdapter or the cast throws ClassCastException.
		pinnedAdapter = (PinnedHeaderAdapter) adapter;
	}

	/**
	 * Set the pinned header view.
	 */
	public void setPinnedHeaderView(View pinnedViewResource) {
		pinnedHeaderView = pinnedViewResource;

		if (pinnedHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeaderView != null) {
			// The header is measured with the list's own specs, and its size is kept for each
			// later layout call.
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeaderView.getMeasuredWidth();
			headerHeight = pinnedHeaderView.getMeasuredHeight();
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawing after super.dispatchDraw puts the header above the rows.
		if (headerVisible) {
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}

	public void updatePinnedHeader(int firstVisibleItem) {

		if (pinnedHeaderView == null) {
			return;
		}

		int firstVisiblePosition = firstVisibleItem;
		// setAdapter must have run before a header is laid out, because the state comes from
		// pinnedAdapter.
		int pinnedHeaderState = pinnedAdapter.getHeaderState(firstVisiblePosition);

		// Any state other than 0, 1 or 2 leaves headerVisible as it was.
		switch (pinnedHeaderState) {
		// header gone
		case 0: {
			headerVisible = false;
			break;
		}

		// header visible
		case 1: {
			pinnedAdapter.configureHeader(pinnedHeaderView, firstVisiblePosition, 255);
			// The header is moved back to the top only if a push-up moved it.
			if (pinnedHeaderView.getTop() != 0) {
				pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		}

		// header pushed up by the next section
		case 2: {
			// The local headerHeight is the laid-out height and hides the measured field. When the
			// first row's bottom is above the header's height, the header moves up by the
			// difference and fades in proportion. Example: height 40 and bottom 30 give y = -10
			// and alpha 255 * 30 / 40 = 191.
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = pinnedHeaderView.getHeight();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			pinnedAdapter.configureHeader(pinnedHeaderView, firstVisiblePosition, alpha);
			// The header is laid out again only when its offset changes, and the measured height
			// is used for its bottom edge.
			if (pinnedHeaderView.getTop() != y) {
				pinnedHeaderView.layout(0, y, headerWidth, this.headerHeight + y);
			}
			headerVisible = true;
			break;
		}
		}
	}
}
