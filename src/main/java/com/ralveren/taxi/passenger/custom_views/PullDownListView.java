/*
 * Wraps a ListView in a vertical layout with a header TextView above it and a footer row inside
 * it, and turns touch and scroll events into the listener's callbacks. The touch listener measures
 * the drag from the press point and shows the header only for a downward drag while the list sits
 * at its top. A release past pullDistance sets refreshing and calls onRefresh. The refreshing and
 * loadingMore flags block repeats until onRefreshComplete or onLoadMoreComplete resets them and
 * restores the idle texts.
 */
package com.ralveren.taxi.passenger.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;

/**
 * A ListView (mListView) under a "pull to refresh" header and over a "load more" footer. Pulling down at the top
 * calls onRefresh; the footer, or (with setAutoLoadMore) scrolling to the end, calls onLoadMore. Neither starts
 * again while it runs; the owner refuses one while the other runs, and ends them with onRefreshComplete /
 * onLoadMoreComplete.
 */
public class PullDownListView extends LinearLayout implements View.OnTouchListener, AbsListView.OnScrollListener {
	public ListView mListView;
	private final TextView header, footer;
	private OnRefreshListioner listener;
	private boolean autoLoadMore, refreshing, loadingMore;
	private float downY;
	private final float pullDistance;

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels: on a density-2 screen the threshold is 120 px.
		pullDistance = 60 * getResources().getDisplayMetrics().density;
		header = text(R.string.acc_pull_to_refresh);
		header.setVisibility(GONE);
		addView(header);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footer = text(R.string.acc_load_more);
		footer.setOnClickListener(v -> loadMore());
		// As a list footer it scrolls with the rows and is counted in getCount, which
		// onScrollStateChanged relies on.
		mListView.addFooterView(footer);
		mListView.setOnTouchListener(this);
		mListView.setOnScrollListener(this);
	}

	private TextView text(int res) {
		TextView t = new TextView(getContext());
		t.setText(res);
		t.setGravity(Gravity.CENTER);
		// Header and footer are at least 80% of the pull distance tall, for example 96 px at
		// density 2.
		t.setMinHeight((int) (pullDistance * 0.8f));
		return t;
	}

	public void setRefreshListioner(OnRefreshListioner l) {
		listener = l;
	}

	public void setAutoLoadMore(boolean auto) {
		autoLoadMore = auto;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		header.setText(R.string.acc_pull_to_refresh);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footer.setText(R.string.acc_load_more);
	}

	private boolean atTop() {
		// The list is at its top when row 0 is first and its top edge is not scrolled above the
		// list; an empty list counts as at top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// While a refresh runs, touches are ignored so the header keeps its refreshing text.
		if (refreshing)
			return false;
		// dy is computed before the switch, so on ACTION_DOWN it uses the old downY but is not
		// used there.
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a 100 px downward drag at the top shows the pull text; past 120 px
			// (density 2) it switches to the release text.
			header.setVisibility(atTop() && dy > 0 ? VISIBLE : GONE);
			header.setText(dy > pullDistance ? R.string.acc_release_to_refresh : R.string.acc_pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
			// A refresh starts only when the header was visible at release, the drag passed the
			// threshold and a listener is set; otherwise the header hides.
			if (header.getVisibility() == VISIBLE && dy > pullDistance && listener != null) {
				refreshing = true;
				header.setText(R.string.acc_refreshing);
				listener.onRefresh();
			} else {
				header.setVisibility(GONE);
			}
			break;
		}
		// Returning false leaves the touch to the ListView, so normal scrolling still works.
		return false;
	}

	private void loadMore() {
		// Only one load runs at a time; with no listener nothing starts and the footer keeps its
		// idle text.
		if (loadingMore || listener == null)
			return;
		loadingMore = true;
		footer.setText(R.string.acc_loading);
		listener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Loads when scrolling stops with the last item (the footer) visible. The footer is
		// excluded from the count, so a list holding only the footer never loads.
		if (autoLoadMore && state == SCROLL_STATE_IDLE && mListView.getCount() > mListView.getFooterViewsCount()
				&& mListView.getLastVisiblePosition() == mListView.getCount() - 1)
			loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
