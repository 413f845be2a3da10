/*
 * Type-level annotation kept at runtime that serves as the element type of IpoOp.srcParams,
 * describing a from/to range (0 and -1 by default) plus parameter details.
 */
package de.torvivo.ipo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface OpSourceParam {
	int from() default 0;

	int to() default -1;

	String name();

	String description() default "";

	String type();

	String enumbase() default "";

	String defaultValue() default "";

	IpoParamBean beanSpec() default @IpoParamBean(type = "NONE");;

	// This default of min -1 and max -1 differs from IpoParamArray's own defaults of 0 and
	// UNBOUND.
	IpoParamArray arraySpec() default @IpoParamArray(min = -1, max = -1);
}
