/*
 * Annotation kept at runtime on methods or types that gives array bounds and a display style,
 * defaulting to 0, ArraySpecifier.UNBOUND and ArraySpecifier.DISPLAY_STYLE_LIST.
 */
package de.torvivo.ipo.core.annotation;

import de.torvivo.ipo.core.IpoParameterDesc.ArraySpecifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IpoParamArray {

	int min() default 0;

	int max() default ArraySpecifier.UNBOUND;

	String displayStyle() default ArraySpecifier.DISPLAY_STYLE_LIST;

}
