// Stand-in for afinal's ViewInject annotation: com.example.base.BaseActivity sets the field to the view with this id.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * Only id here; afinal's annotation also names click listeners.
	 */
	int id();
}
