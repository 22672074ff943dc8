// Stand-in for the helper library's BaseActivity (performs the afinal ViewInject injection).
package com.example.base;

import java.lang.reflect.Field;

import android.app.Activity;
import android.os.Bundle;

import com.example.util.TextUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Stand-in for the helper library's base activity: gives TextUtil the application context and, after
 * setContentView, sets the subclass's @ViewInject fields to their views.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextUtil.context = getApplicationContext();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Field f : getClass().getDeclaredFields()) {
			ViewInject v = f.getAnnotation(ViewInject.class);
			if (v == null)
				continue;
			try {
				f.setAccessible(true);
				f.set(this, findViewById(v.id()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
