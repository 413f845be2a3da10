/*
 * Type-level annotation kept at runtime that carries five required descriptive strings and a
 * customizable flag that defaults to true.
 */
package de.torvivo.ipo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IpoBean {

	String name();

	String description();

	String author();

	String version();

	String releaseDate();
	
	boolean customizable() default true;

}
