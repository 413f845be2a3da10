/*
 * Annotation kept at runtime on methods or types that requires a type string and carries a
 * customizable flag defaulting to true.
 */
package de.torvivo.ipo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IpoParamBean {

	String type();

	boolean customizable() default true;

}
