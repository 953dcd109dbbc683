/*
 * Stand-in for the Fujaba runtime's @Property, written from this project's callers: marks a field
 * or an accessor as part of the named property.
 */
package de.uni_kassel.features.annotation.util;

import de.uni_kassel.features.ReferenceHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property
{
	String name();

	String partner() default "";

	ReferenceHandler.ReferenceKind kind() default ReferenceHandler.ReferenceKind.ATTRIBUTE;

	ReferenceHandler.Adornment adornment() default ReferenceHandler.Adornment.NONE;
}
