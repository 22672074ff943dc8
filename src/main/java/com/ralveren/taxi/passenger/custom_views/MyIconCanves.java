/*
 * Draws the my_position pin with its bottom-centre point on the middle of the view, so the pin's
 * tip marks the view's centre.
 */
package com.ralveren.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralveren.taxi.passenger.R;

/**
 * The pin over the map: its tip marks the centre of the view (the map centre), touches go through.
 */
public class MyIconCanves extends View {
	private final Drawable pin;

	public MyIconCanves(Context context) {
		super(context);
		pin = context.getDrawable(R.drawable.my_position);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = getWidth() / 2, y = getHeight() / 2, w = pin.getIntrinsicWidth() / 2;
		// For a 40x60 pin in a 200x300 view, the bounds are (80, 90, 120, 150): centred across,
		// with the bottom edge at y = 150.
		pin.setBounds(x - w, y - pin.getIntrinsicHeight(), x + w, y);
		pin.draw(canvas);
	}
}
