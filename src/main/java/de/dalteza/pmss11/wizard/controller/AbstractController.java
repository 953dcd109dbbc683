package de.dalteza.pmss11.wizard.controller;

import de.upb.tools.pcs.PropertyChangeClient;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

/*
 * Abstract Controller which helps in implementing the controllers. 
 */
public abstract class AbstractController implements PropertyChangeListener {
	/**
	 * Every client passed to listenTo is recorded here so stop() can detach from it. Nothing
	 * removes entries, so a client registered twice appears twice.
	 */
	Collection<PropertyChangeClient> observedObjects = new ArrayList<PropertyChangeClient>();

	public AbstractController() {
	}

	/**
	 * Starts the controller by registering its listeners and refreshing the UI.
	 */
	public void start() {
		// Listeners are registered before the first refresh, so the UI shows the current state
		// even if no change event ever arrives.
		registerListeners();
		refreshUI();
	}

	/**
	 * Stops the controller by removing it as listener from all observed objects.
	 */
	public void stop() {
		for (PropertyChangeClient o : observedObjects) {
			o.removePropertyChangeListener(this);
		}
	}

	/**
	 * Refresh the UI
	 */
	public abstract void refreshUI();

	/**
	 * Register all the listeners for this controller
	 */
	public abstract void registerListeners();
	
	/**
	 * A null property means listening to every property of o; otherwise only the named one is
	 * heard.
	 */
	protected final void listenTo(String property, PropertyChangeClient o) {
		if (property != null)
			o.addPropertyChangeListener(property, this);
		else
			o.addPropertyChangeListener(this);
		observedObjects.add(o);
	}
	
	protected final void listenTo(PropertyChangeClient o) {
		listenTo(null, o);
	}
}
