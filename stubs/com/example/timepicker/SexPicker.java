// Stand-in for the helper library's sex picker: one wheel over the labels given to initData, first label selected.
package com.example.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class SexPicker extends FrameLayout {
	public interface SexPickerListener {
		void onPick(String value);
	}

	public static class Wheel extends NumberPicker {
		public Wheel(Context context) {
			super(context);
		}

		public int getCurrentValue() {
			return getValue();
		}
	}

	public ArrayAdapter<String> mAdapterSex;
	public final Wheel mWheelSex;
	private SexPickerListener listener;

	public SexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWheelSex = new Wheel(context);
		mWheelSex.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (listener != null)
					listener.onPick(mAdapterSex.getItem(newVal));
			}
		});
		addView(mWheelSex);
	}

	public void initData(String[] items) {
		mAdapterSex = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
		mWheelSex.setMinValue(0);
		mWheelSex.setMaxValue(items.length - 1);
		mWheelSex.setDisplayedValues(items);
		mWheelSex.setValue(0);
	}

	public void setSexPickerListener(SexPickerListener listener) {
		this.listener = listener;
	}
}
