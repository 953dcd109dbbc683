/*
 * Holds the cards played into one trick, the turn it belongs to, the player who took it and its
 * highest card. The cards, turn and player links are two-sided: each adder or setter updates this
 * side, then calls the partner's matching method so both ends agree. The highest card is a
 * one-sided link that the card is never told of. Each real change fires a property event with the
 * old and new value.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FPropHashSet;
import de.upb.tools.pcs.PropertyChangeClient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;

/**
 * One trick of a turn: the cards played into it, the highest of them, and the player who won it.
 * Every link change is also pushed to the partner object.
 */
public class Trick implements PropertyChangeClient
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
	
	public static final String PROPERTY_CARDS = "cards";
	
	// one to many associations
	
	@Property(name = "cards", partner = "tricks", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropHashSet<Card> cards;
	
	/**
	 * Null is ignored, and the set is made on the first add. The card is told only when it was new
	 * to the set, so Card.addToTricks calling back here gets false from the set and the round
	 * ends.
	 */
	@Property(name = "cards")
	public boolean addToCards(Card value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (cards == null)
			{
				cards = new FPropHashSet(this, PROPERTY_CARDS);
			}
			changed = cards.add(value);
			if (changed)
			{
				value.addToTricks(this);
			}
		}
		return changed;
	}
	
	/**
	 * Without any added card this returns an empty iterator, not null.
	 */
	@Property(name = "cards")
	public Iterator<? extends Card> iteratorOfCards()
	{
		if (cards == null)
		{
			return (Iterator<Card>) FEmptyIterator.get();
		}
		else
		{
			return cards.iterator();
		}
	}
	
	// one to one associations
	
	public static final String PROPERTY_TURN = "turn";
	
	@Property(name = "turn", partner = "tricks", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Turn turn;
	
	/**
	 * Returns true only on a change. The old turn is cleared before it is told to remove this
	 * trick, and the new turn is told after the field is set.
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
				oldValue.removeFromTricks(this);
			}
			turn = value;
			if (value != null)
			{
				value.addToTricks(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_TURN, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Turn getTurn()
	{
		return turn;
	}
	
	public static final String PROPERTY_PLAYER = "player";
	
	@Property(name = "player", partner = "tricks", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Player player;
	
	/**
	 * The winning player link follows the same order as setTurn; passing null detaches the trick
	 * from its player.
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
				oldValue.removeFromTricks(this);
			}
			player = value;
			if (value != null)
			{
				value.addToTricks(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_PLAYER, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public static final String PROPERTY_HIGHEST_CARD = "highestCard";
	
	@Property(name = "highestCard", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Card highestCard;
	
	/**
	 * Only this field changes: the card is not told, so nothing on the card points back. Replacing
	 * the card fires an event with the old and new card.
	 */
	@Property(name = "highestCard")
	public boolean setHighestCard(Card value)
	{
		boolean changed = false;
		if (highestCard != value)
		{
			Card oldValue = highestCard;
			highestCard = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_HIGHEST_CARD, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Card getHighestCard()
	{
		return highestCard;
	}
	
	
}
