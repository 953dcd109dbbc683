/*
 * Stand-in for the Fujaba runtime's FPropHashSet, written from this project's callers: the set
 * behind a to-many link. Each add and remove fires a PropertyChangeEvent under the link's name on
 * its owner, and its iterators walk a copy, so a caller may remove elements while it iterates and
 * still visits every element.
 */
package de.upb.tools.fca;

import de.upb.tools.pcs.PropertyChangeClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class FPropHashSet<E> extends HashSet<E>
{
	private final PropertyChangeClient owner;

	private final String propertyName;

	public FPropHashSet(PropertyChangeClient owner, String propertyName)
	{
		this.owner = owner;
		this.propertyName = propertyName;
	}

	@Override
	public boolean add(E element)
	{
		boolean changed = super.add(element);
		if (changed)
		{
			owner.getPropertyChangeSupport().firePropertyChange(propertyName, null, element);
		}
		return changed;
	}

	@Override
	public boolean remove(Object element)
	{
		boolean changed = super.remove(element);
		if (changed)
		{
			owner.getPropertyChangeSupport().firePropertyChange(propertyName, element, null);
		}
		return changed;
	}

	@Override
	public Iterator<E> iterator()
	{
		return Collections.unmodifiableList(new ArrayList<E>(this)).iterator();
	}
}
