/*
 * Stand-in for the Fujaba runtime's PropertyChangeClient, written from this project's callers:
 * an object whose property changes can be listened to.
 */
package de.upb.tools.pcs;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public interface PropertyChangeClient
{
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String property, PropertyChangeListener listener);

	/**
	 * @return The support that fires this object's events; the FProp collections fire on it.
	 */
	PropertyChangeSupport getPropertyChangeSupport();
}
