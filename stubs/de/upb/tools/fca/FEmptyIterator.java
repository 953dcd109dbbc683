/*
 * Stand-in for the Fujaba runtime's FEmptyIterator, written from this project's callers: the
 * iterator of an unset to-many link. Raw, so that callers may cast it to the element type they
 * need.
 */
package de.upb.tools.fca;

import java.util.Collections;
import java.util.Iterator;

public class FEmptyIterator
{
	public static Iterator get()
	{
		return Collections.emptyIterator();
	}
}
