// Stand-in for the helper library's TextUtil (text utilities); context is set by com.example.base.BaseActivity.
package com.example.util;

import android.content.Context;

public class TextUtil {
	public static Context context;

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String[] getStringArray(int arrayResId) {
		return context.getResources().getStringArray(arrayResId);
	}
}
