/*
 * Type-level annotation kept at runtime that gives source count bounds, both defaulting to 0, and
 * a required array of OpSourceParam entries.
 */
package de.torvivo.ipo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IpoOp {

	int minSrc() default 0;

	int maxSrc() default 0;

	OpSourceParam[] srcParams();

}
