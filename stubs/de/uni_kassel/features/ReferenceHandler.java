/*
 * Stand-in for the Fujaba runtime's ReferenceHandler, written from this project's callers: the
 * kinds and adornments that a @Property names.
 */
package de.uni_kassel.features;

public interface ReferenceHandler
{
	enum ReferenceKind
	{
		TO_ONE, TO_MANY, ATTRIBUTE
	}

	enum Adornment
	{
		NONE
	}
}
