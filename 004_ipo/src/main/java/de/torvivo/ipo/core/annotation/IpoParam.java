/*
 * Method-level annotation kept at runtime in which only position is required; every string
 * defaults to empty and reevaluatable defaults to false.
 */
package de.torvivo.ipo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)

public @interface IpoParam {

	String name() default "";

	String description() default "";

	String type() default "";

	String enumbase() default "";

	String defaultValue() default "";

	boolean reevaluatable() default false;

	int position();

}
