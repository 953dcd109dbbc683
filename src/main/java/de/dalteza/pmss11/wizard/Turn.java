/*
 * Holds a number, two unordered sets of Forecast and Trick objects, a trump Card and the owning
 * WizardGame, and keeps each link in step on the partner side. Both sets are built lazily on the
 * first add, so readers treat a missing set as empty. Adding or removing a forecast, trick or
 * trump calls the partner's setTurn with this turn or with null, while the game link goes through
 * the game's addToTurns and removeFromTurns. Changes to the number and to the single links fire
 * property change events, and removeYou cuts every link.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FPropHashSet;
import de.upb.tools.pcs.PropertyChangeClient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class Turn implements PropertyChangeClient
{
	
	
	
	/**
	 * The event support class.
	 */
	protected final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}
	
	public void addPropertyChangeListener(String property,
			PropertyChangeListener listener)
	{
		getPropertyChangeSupport().addPropertyChangeListener(property, listener);
	}
	
	public void removePropertyChangeListener(String property,
			PropertyChangeListener listener)
	{
		getPropertyChangeSupport().removePropertyChangeListener(property, listener);
	}
	
	/**
	 * @return The event support class.
	 */
	public PropertyChangeSupport getPropertyChangeSupport()
	{
		return listeners;
	}
	
	// constants
	
	public static final String PROPERTY_FORECASTS = "forecasts";
	
	// one to many associations
	
	@Property(name = "forecasts", partner = "turn", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropHashSet<Forecast> forecasts;
	
	@Property(name = "forecasts")
	public Set<? extends Forecast> getForecasts()
	{
		// Callers get a read-only view of the live set, or the shared empty set before the first
		// forecast is added.
		return (forecasts == null) ? (Set<Forecast>) Collections.EMPTY_SET
				: Collections.unmodifiableSet(forecasts);
	}
	
	@Property(name = "forecasts")
	public boolean addToForecasts(Forecast value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (forecasts == null)
			{
				// Created on the first add and given this turn and PROPERTY_FORECASTS.
				forecasts = new FPropHashSet(this, PROPERTY_FORECASTS);
			}
			// The hash set refuses a forecast already present by equals; add then returns false
			// and setTurn is not called again.
			changed = forecasts.add(value);
			if (changed)
			{
				value.setTurn(this);
			}
		}
		return changed;
	}
	
	@Property(name = "forecasts")
	public Turn withForecasts(Forecast value)
	{
		addToForecasts(value);
		return this;
	}
	
	public Turn withoutForecasts(Forecast value)
	{
		removeFromForecasts(value);
		return this;
	}
	
	public boolean removeFromForecasts(Forecast value)
	{
		boolean changed = false;
		if ((forecasts != null) && (value != null))
		{
			// setTurn(null) follows only a real removal.
			changed = forecasts.remove(value);
			if (changed)
			{
				value.setTurn(null);
			}
		}
		return changed;
	}
	
	@Property(name = "forecasts")
	public void removeAllFromForecasts()
	{
		Iterator<? extends Forecast> iter;
		
		// Each forecast leaves through removeFromForecasts so that its turn is cleared as well.
		for (iter = iteratorOfForecasts(); iter.hasNext();)
		{
			Forecast tmpValue = iter.next();
			removeFromForecasts(tmpValue);
		}
	}
	
	@Property(name = "forecasts")
	public boolean hasInForecasts(Forecast value)
	{
		if ((forecasts != null) && (value != null) && forecasts.contains(value))
		{
			return true;
		}
		
		return false;
	}
	
	@Property(name = "forecasts")
	public Iterator<? extends Forecast> iteratorOfForecasts()
	{
		// With no set an empty iterator is returned, so callers never get null.
		if (forecasts == null)
		{
			return (Iterator<Forecast>) FEmptyIterator.get();
		}
		else
		{
			return forecasts.iterator();
		}
	}
	
	@Property(name = "forecasts")
	public int sizeOfForecasts()
	{
		return (forecasts == null) ? 0 : forecasts.size();
	}
	
	// attributes
	
	public static final String PROPERTY_NUMBER = "number";
	
	@Property(name = "number", kind = ReferenceHandler.ReferenceKind.ATTRIBUTE)
	private int number;
	
	@Property(name = "number")
	public void setNumber(int value)
	{
		// An equal value is a no-op with no event; the field starts at 0.
		if (number != value)
		{
			int oldValue = number;
			number = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_NUMBER, oldValue, value);
		}
	}
	
	public Turn withNumber(int value)
	{
		setNumber(value);
		return this;
	}
	
	@Property(name = "number")
	public int getNumber()
	{
		return number;
	}
	
	// one to many associations
	
	public static final String PROPERTY_TRICKS = "tricks";
	
	@Property(name = "tricks", partner = "turn", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropHashSet<Trick> tricks;
	
	@Property(name = "tricks")
	public Set<? extends Trick> getTricks()
	{
		return (tricks == null) ? (Set<Trick>) Collections.EMPTY_SET
				: Collections.unmodifiableSet(tricks);
	}
	
	@Property(name = "tricks")
	public boolean addToTricks(Trick value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (tricks == null)
			{
				tricks = new FPropHashSet(this, PROPERTY_TRICKS);
			}
			// The same rules hold as for forecasts: null and duplicates are refused, and
			// setTurn(this) runs only for a new trick.
			changed = tricks.add(value);
			if (changed)
			{
				value.setTurn(this);
			}
		}
		return changed;
	}
	
	@Property(name = "tricks")
	public Turn withTricks(Trick value)
	{
		addToTricks(value);
		return this;
	}
	
	public Turn withoutTricks(Trick value)
	{
		removeFromTricks(value);
		return this;
	}
	
	public boolean removeFromTricks(Trick value)
	{
		boolean changed = false;
		if ((tricks != null) && (value != null))
		{
			changed = tricks.remove(value);
			if (changed)
			{
				value.setTurn(null);
			}
		}
		return changed;
	}
	
	@Property(name = "tricks")
	public void removeAllFromTricks()
	{
		Iterator<? extends Trick> iter;
		
		// Each trick leaves through removeFromTricks so that its turn is cleared as well.
		for (iter = iteratorOfTricks(); iter.hasNext();)
		{
			Trick tmpValue = iter.next();
			removeFromTricks(tmpValue);
		}
	}
	
	@Property(name = "tricks")
	public boolean hasInTricks(Trick value)
	{
		if ((tricks != null) && (value != null) && tricks.contains(value))
		{
			return true;
		}
		
		return false;
	}
	
	@Property(name = "tricks")
	public Iterator<? extends Trick> iteratorOfTricks()
	{
		if (tricks == null)
		{
			return (Iterator<Trick>) FEmptyIterator.get();
		}
		else
		{
			return tricks.iterator();
		}
	}
	
	@Property(name = "tricks")
	public int sizeOfTricks()
	{
		return (tricks == null) ? 0 : tricks.size();
	}
	
	// one to one associations
	
	public static final String PROPERTY_TRUMP = "trump";
	
	@Property(name = "trump", partner = "turn", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Card trump;
	
	@Property(name = "trump")
	public boolean setTrump(Card value)
	{
		boolean changed = false;
		// Setting the same card again gives no change, no event and false.
		if (trump != value)
		{
			Card oldValue = trump;
			if (trump != null)
			{
				// The field is cleared before the old card's setTurn(null), so a call that comes
				// back here finds the field null and stops.
				trump = null;
				oldValue.setTurn(null);
			}
			trump = value;
			if (value != null)
			{
				value.setTurn(this);
			}
			// The event is fired once, after both the old and the new card have been told.
			getPropertyChangeSupport().firePropertyChange(PROPERTY_TRUMP, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	@Property(name = "trump")
	public Turn withTrump(Card value)
	{
		setTrump(value);
		return this;
	}
	
	public Card getTrump()
	{
		return trump;
	}
	
	public static final String PROPERTY_WIZARD_GAME = "wizardGame";
	
	@Property(name = "wizardGame", partner = "turns", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private WizardGame wizardGame;
	
	@Property(name = "wizardGame")
	public boolean setWizardGame(WizardGame value)
	{
		boolean changed = false;
		if (wizardGame != value)
		{
			WizardGame oldValue = wizardGame;
			if (wizardGame != null)
			{
				// The field is cleared before removeFromTurns, so a call back from the game finds
				// no game and stops; the new game then gets addToTurns.
				wizardGame = null;
				oldValue.removeFromTurns(this);
			}
			wizardGame = value;
			if (value != null)
			{
				value.addToTurns(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_WIZARD_GAME, oldValue,
					value);
			changed = true;
		}
		return changed;
	}
	
	@Property(name = "wizardGame")
	public Turn withWizardGame(WizardGame value)
	{
		setWizardGame(value);
		return this;
	}
	
	public WizardGame getWizardGame()
	{
		return wizardGame;
	}
	
	public void removeYou()
	{
		// Releases forecasts and tricks first, then the trump and the game, each through the
		// setters so that the partners are updated.
		removeAllFromForecasts();
		removeAllFromTricks();
		setTrump(null);
		setWizardGame(null);
	}
	
	
}
