/*
 * A text field that shows its clear icon in the right compound slot only while it holds text, and
 * empties itself when a touch ends over that slot. update runs on every text change to add or drop
 * the icon.
 */
package com.ralveren.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button on the right while it holds text; tapping the button empties it.
 */
public class ClearEditText extends EditText {
	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable, so a right drawable given in XML becomes the clear icon;
		// otherwise the platform close icon is used.
		clear = getCompoundDrawables()[2];
		if (clear == null)
			clear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables uses the existing bounds, so they must be set before update shows
		// the icon.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		update();
	}

	private void update() {
		if (clear == null) // called by the super constructor
			return;
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// getTotalPaddingRight includes the drawable width, so x past width minus it means the
		// touch ended on the icon.
		if (e.getAction() == MotionEvent.ACTION_UP && length() > 0 && e.getX() > getWidth() - getTotalPaddingRight())
			setText("");
		return super.onTouchEvent(e);
	}
}
