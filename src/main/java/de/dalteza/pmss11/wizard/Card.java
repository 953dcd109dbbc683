/*
 * Holds a card's colour and value and keeps two-sided links to a stack, a player, a turn whose
 * trump it is, and a set of tricks. Each setter or adder changes this side first, then calls the
 * partner's matching method so both ends agree. Every real change fires a property event with the
 * old and new value through one shared support object. A call that changes nothing fires nothing,
 * and the link methods then return false.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FPropHashSet;
import de.upb.tools.pcs.PropertyChangeClient;
import de.upb.tools.sdm.JavaSDM;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;

/**
 * A playing card with a colour and a value. It lies on a stack, is held by a player, may be the
 * trump of a turn and belongs to the tricks it was played into. Every link change is also pushed
 * to the partner object.
 */
public class Card implements PropertyChangeClient
{
	
	
	
	/**
	 * The event support class.
	 */
	protected final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	/**
	 * All four listener methods pass to the object returned by getPropertyChangeSupport, so the
	 * same listeners hear every event this card fires.
	 */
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
	
	// attributes
	
	public static final String PROPERTY_COLOR = "color";
	
	@Property(name = "color", kind = ReferenceHandler.ReferenceKind.ATTRIBUTE)
	private String color;
	
	@Property(name = "color")
	public void setColor(String value)
	{
		// The event fires only on a real change, and the old value is saved before the field is
		// overwritten so the event carries both.
		if (!JavaSDM.stringEquals(color, value))
		{
			String oldValue = color;
			color = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_COLOR, oldValue, value);
		}
	}
	
	@Property(name = "color")
	public String getColor()
	{
		return color;
	}
	
	public static final String PROPERTY_VALUE = "value";
	
	@Property(name = "value", kind = ReferenceHandler.ReferenceKind.ATTRIBUTE)
	private int value;
	
	@Property(name = "value")
	public void setValue(int value)
	{
		// Setting the same number again, including the default 0 on a new card, fires no event.
		if (this.value != value)
		{
			int oldValue = this.value;
			this.value = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_VALUE, oldValue, value);
		}
	}
	
	@Property(name = "value")
	public int getValue()
	{
		return value;
	}
	
	// one to many associations
	
	public static final String PROPERTY_TRICKS = "tricks";
	
	@Property(name = "tricks", partner = "cards", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropHashSet<Trick> tricks;
	
	/**
	 * A null trick is ignored and returns false, and the set is made on the first add. The trick
	 * is told only when the card was new to the set. If its addToCards calls back here, the set
	 * already holds the trick, add returns false and the round ends.
	 */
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
			changed = tricks.add(value);
			if (changed)
			{
				value.addToCards(this);
			}
		}
		return changed;
	}
	
	/**
	 * Before any trick is added this returns an empty iterator rather than making the set.
	 */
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
	
	public static final String PROPERTY_STACK = "stack";
	
	@Property(name = "stack", partner = "cards", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Stack stack;
	
	/**
	 * Returns true only when the stack really changes. The old stack is detached, the new one is
	 * told, and only then does the event fire with the old and new stack, so listeners see both
	 * ends already updated.
	 */
	@Property(name = "stack")
	public boolean setStack(Stack value)
	{
		boolean changed = false;
		if (stack != value)
		{
			Stack oldValue = stack;
			if (stack != null)
			{
				// Cleared before the old stack is told, so its call back here with null does
				// nothing.
				stack = null;
				oldValue.removeFromCards(this);
			}
			stack = value;
			if (value != null)
			{
				// The new stack is told after the field is set, so if its add calls back setStack
				// with this same stack, the identity check ends the round.
				value.addToCards(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_STACK, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Stack getStack()
	{
		return stack;
	}
	
	public static final String PROPERTY_PLAYER = "player";
	
	@Property(name = "player", partner = "cards", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Player player;
	
	/**
	 * Works like setStack: the old player is cleared before it is told, so a call back with null
	 * changes nothing, and the new player is told after the field is set.
	 */
	@Property(name = "player")
	public boolean setPlayer(Player value)
	{
		boolean changed = false;
		if (player != value)
		{
			Player oldValue = player;
			if (player != null)
			{
				player = null;
				oldValue.removeFromCards(this);
			}
			player = value;
			if (value != null)
			{
				value.addToCards(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_PLAYER, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Player getPlayer()
	{
		return player;
	}
	
	public static final String PROPERTY_TURN = "turn";
	
	@Property(name = "turn", partner = "trump", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Turn turn;
	
	/**
	 * The partner end is the turn's single trump, not a set. Moving the card to another turn sets
	 * the old turn's trump to null and makes this card the new turn's trump.
	 */
	@Property(name = "turn")
	public boolean setTurn(Turn value)
	{
		boolean changed = false;
		if (turn != value)
		{
			Turn oldValue = turn;
			if (turn != null)
			{
				turn = null;
				oldValue.setTrump(null);
			}
			turn = value;
			if (value != null)
			{
				value.setTrump(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_TURN, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	
}
