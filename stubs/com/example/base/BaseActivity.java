// Stand-in for the helper library's BaseActivity: gives TextUtil the application context and, after
// setContentView, sets the subclass's afinal @ViewInject fields to their views.
package com.example.base;

import java.lang.reflect.Field;

import android.app.Activity;
import android.os.Bundle;

import com.example.util.TextUtil;

import net.tsz.afinal.annotation.view.ViewInject;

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
