// Stand-in for the SlidingMenu library's view: takes the activity's content view in, with a left menu over it
// that leaves the behind offset of the content in sight. No touch sliding; showMenu/showContent switch at once.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Only LEFT is used. */
	public void setMode(int mode) {
	}

	/** Only TOUCHMODE_NONE is used: the content is not dragged. */
	public void setTouchModeAbove(int mode) {
	}

	public void setMenu(int layoutResId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu);
	}

	/** Call after setMenu. */
	public void setBehindOffsetRes(int dimenResId) {
		((LayoutParams) menu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(dimenResId);
		menu.requestLayout();
	}

	/** Only SLIDING_CONTENT is used: the content view below the title bar moves into this view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, 0);
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		if (menu.getVisibility() == VISIBLE)
			return;
		// The menu is only made visible over the content, which stays in place; the SlidingMenu
		// library instead moves the content aside to show the menu behind it, animated by default.
		menu.setVisibility(VISIBLE);
		if (openListener != null)
			openListener.onOpen();
	}

	public void showContent() {
		if (menu.getVisibility() != VISIBLE)
			return;
		menu.setVisibility(GONE);
		if (closedListener != null)
			closedListener.onClosed();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}
}
