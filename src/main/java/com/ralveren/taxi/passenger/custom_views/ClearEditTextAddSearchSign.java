/*
 * Puts the platform search icon in the left compound slot after ClearEditText has set up its clear
 * icon on the right.
 */
package com.ralveren.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A ClearEditText with a search sign on the left.
 */
public class ClearEditTextAddSearchSign extends ClearEditText {

	public ClearEditTextAddSearchSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable sign = context.getDrawable(android.R.drawable.ic_menu_search);
		sign.setBounds(0, 0, sign.getIntrinsicWidth(), sign.getIntrinsicHeight());
		Drawable[] d = getCompoundDrawables();
		// Top, right and bottom are copied back, so the clear icon added by the super constructor
		// stays.
		setCompoundDrawables(sign, d[1], d[2], d[3]);
	}
}
