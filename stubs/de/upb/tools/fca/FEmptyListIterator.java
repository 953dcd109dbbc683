/*
 * Stand-in for the Fujaba runtime's FEmptyListIterator, written from this project's callers: the
 * list iterator of an unset ordered to-many link.
 */
package de.upb.tools.fca;

import java.util.Collections;
import java.util.ListIterator;

public class FEmptyListIterator
{
	public static <E> ListIterator<E> get()
	{
		return Collections.emptyListIterator();
	}
}
