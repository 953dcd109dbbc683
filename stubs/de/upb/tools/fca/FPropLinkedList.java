/*
 * Stand-in for the Fujaba runtime's FPropLinkedList, written from this project's callers: the list
 * behind an ordered to-many link. Each add and remove fires a PropertyChangeEvent under the link's
 * name on its owner, and its iterators walk a copy, so a caller may remove elements while it
 * iterates and still visits every element.
 */
package de.upb.tools.fca;

import de.upb.tools.pcs.PropertyChangeClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;

public class FPropLinkedList<E> extends LinkedList<E>
{
	private final PropertyChangeClient owner;

	private final String propertyName;

	public FPropLinkedList(PropertyChangeClient owner, String propertyName)
	{
		this.owner = owner;
		this.propertyName = propertyName;
	}

	private void firePropertyChange(Object oldValue, Object newValue)
	{
		owner.getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public boolean add(E element)
	{
		super.add(element);
		firePropertyChange(null, element);
		return true;
	}

	@Override
	public void add(int index, E element)
	{
		super.add(index, element);
		firePropertyChange(null, element);
	}

	@Override
	public boolean remove(Object element)
	{
		boolean changed = super.remove(element);
		if (changed)
		{
			firePropertyChange(element, null);
		}
		return changed;
	}

	@Override
	public E remove(int index)
	{
		E element = super.remove(index);
		firePropertyChange(element, null);
		return element;
	}

	@Override
	public ListIterator<E> listIterator(int index)
	{
		return Collections.unmodifiableList(new ArrayList<E>(this)).listIterator(index);
	}

	/**
	 * @return the index of the first occurrence at or after index, or -1
	 */
	public int indexOf(Object element, int index)
	{
		for (int i = Math.max(index, 0); i < size(); i++)
		{
			if (Objects.equals(get(i), element))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the index of the last occurrence at or before index, or -1
	 */
	public int lastIndexOf(Object element, int index)
	{
		for (int i = Math.min(index, size() - 1); i >= 0; i--)
		{
			if (Objects.equals(get(i), element))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return true when both are in the list and left stands before right
	 */
	public boolean isBefore(E left, E right)
	{
		int leftIndex = indexOf(left);
		return (leftIndex > -1) && (leftIndex < indexOf(right));
	}

	public boolean isAfter(E left, E right)
	{
		return isBefore(right, left);
	}

	public E getNextOf(E element)
	{
		return getNextOf(element, 0);
	}

	/**
	 * @return the element after the first occurrence at or after index, or null
	 */
	public E getNextOf(E element, int index)
	{
		int found = indexOf(element, index);
		return ((found > -1) && (found + 1 < size())) ? get(found + 1) : null;
	}

	public E getPreviousOf(E element)
	{
		return getPreviousOf(element, 0);
	}

	/**
	 * @return the element before the first occurrence at or after index, or null
	 */
	public E getPreviousOf(E element, int index)
	{
		int found = indexOf(element, index);
		return (found > 0) ? get(found - 1) : null;
	}
}
