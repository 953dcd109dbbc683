/*
 * Keeps an ordered list of Card objects and two single links to WizardGame objects, and keeps each
 * link in step with the other side. The list is created lazily on the first insert, so every
 * reader treats a missing list as empty and answers with an empty view, zero, -1, null or false.
 * Adding or removing a card calls the card's setStack with this stack or with null. The two game
 * links call setClosedStack or setOpenStack on the game and fire a property change event. popCard
 * hands out the first non-null card, and removeYou drops every link.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.fca.FEmptyListIterator;
import de.upb.tools.fca.FPropLinkedList;
import de.upb.tools.pcs.PropertyChangeClient;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Stack implements PropertyChangeClient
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
	
	@Property(name = "cards", partner = "stack", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropLinkedList<Card> cards;
	
	/**
	 * Callers get a read-only view of the live list, or the shared empty list while no card has
	 * ever been added.
	 */
	@Property(name = "cards")
	public List<? extends Card> getCards()
	{
		return (cards == null) ? (List<Card>) Collections.EMPTY_LIST
				: Collections.unmodifiableList(cards);
	}
	
	@Property(name = "cards")
	public boolean addToCards(Card value)
	{
		boolean changed = false;
		// hasInCards turns a card that is already present into a no-op that returns false, so this
		// method never puts a card in twice; null is refused as well.
		if ((value != null) && !hasInCards(value))
		{
			if (cards == null)
			{
				// The list is built only on demand, here and in the two index-based setters, and
				// is given this stack and PROPERTY_CARDS.
				cards = new FPropLinkedList(this, PROPERTY_CARDS);
			}
			changed = cards.add(value);
			if (changed)
			{
				// Only a card that really entered the list is handed this stack through setStack.
				value.setStack(this);
			}
		}
		return changed;
	}
	
	@Property(name = "cards")
	public Stack withCards(Card value)
	{
		addToCards(value);
		return this;
	}
	
	public Stack withoutCards(Card value)
	{
		removeFromCards(value);
		return this;
	}
	
	public boolean removeFromCards(Card value)
	{
		boolean changed = false;
		if ((cards != null) && (value != null))
		{
			// setStack(null) follows only when remove reports that something was taken out.
			changed = cards.remove(value);
			if (changed)
			{
				value.setStack(null);
			}
		}
		return changed;
	}
	
	@Property(name = "cards")
	public void removeAllFromCards()
	{
		Iterator<? extends Card> iter;
		
		// Each card goes through removeFromCards so that its setStack(null) call is made; with no
		// list the iterator is empty and nothing happens.
		for (iter = iteratorOfCards(); iter.hasNext();)
		{
			Card tmpValue = iter.next();
			removeFromCards(tmpValue);
		}
	}
	
	@Property(name = "cards")
	public boolean hasInCards(Card value)
	{
		if ((cards != null) && (value != null) && cards.contains(value))
		{
			return true;
		}
		
		return false;
	}
	
	@Property(name = "cards")
	public ListIterator<? extends Card> iteratorOfCards()
	{
		return (cards == null) ? FEmptyListIterator.get() : cards.listIterator();
	}
	
	@Property(name = "cards")
	public int sizeOfCards()
	{
		return (cards == null) ? 0 : cards.size();
	}
	
	@Property(name = "cards")
	public Card getFirstOfCards()
	{
		if (cards == null)
		{
			return null;
		} // end of if
		// A list that exists but has been emptied also yields null.
		if (cards.size() == 0)
		{
			return null;
		} // end of if
		return cards.getFirst();
	}
	
	@Property(name = "cards")
	public Card getLastOfCards()
	{
		if (cards == null)
		{
			return null;
		} // end of if
		if (cards.size() == 0)
		{
			return null;
		} // end of if
		return cards.getLast();
	}
	
	@Property(name = "cards")
	public Card getFromCards(int index)
	{
		// sizeOfCards is 0 when there is no list, so every index fails this test; an index out of
		// range, such as 3 on three cards, raises IllegalArgumentException rather than the list's
		// own exception.
		if ((index >= 0) && (index < sizeOfCards()))
		{
			return cards.get(index);
		} // end of if
		throw new IllegalArgumentException("getCardsAt(" + index + ")");
	}
	
	@Property(name = "cards")
	public int indexOfCards(Card value)
	{
		// Gives -1 both when there is no list and when the card is absent.
		return (cards == null) ? -1 : (cards.indexOf(value));
	}
	
	@Property(name = "cards")
	public int indexOfCards(Card value, int index)
	{
		return (cards == null) ? -1 : (cards.indexOf(value, index));
	}
	
	@Property(name = "cards")
	public int lastIndexOfCards(Card value)
	{
		return (cards == null) ? -1 : (cards.lastIndexOf(value));
	}
	
	@Property(name = "cards")
	public int lastIndexOfCards(Card value, int index)
	{
		return (cards == null) ? -1 : (cards.lastIndexOf(value, index));
	}
	
	@Property(name = "cards")
	public boolean isBeforeOfCards(Card leftObject, Card rightObject)
	{
		// With no list, neither card can stand before the other.
		if (cards == null)
		{
			return false;
		} // end of if
		return cards.isBefore(leftObject, rightObject);
	}
	
	@Property(name = "cards")
	public boolean isAfterOfCards(Card leftObject, Card rightObject)
	{
		if (cards == null)
		{
			return false;
		} // end of if
		return cards.isAfter(leftObject, rightObject);
	}
	
	@Property(name = "cards")
	public Card getNextOfCards(Card object)
	{
		if (cards == null)
		{
			return null;
		} // end of if
		return cards.getNextOf(object);
	}
	
	@Property(name = "cards")
	public Card getNextOfCards(Card object, int index)
	{
		if (cards == null)
		{
			return null;
		} // end of if
		return cards.getNextOf(object, index);
	}
	
	@Property(name = "cards")
	public Card getPreviousOfCards(Card object)
	{
		if (cards == null)
		{
			return null;
		} // end of if
		return cards.getPreviousOf(object);
	}
	
	@Property(name = "cards")
	public Card getPreviousOfCards(Card object, int index)
	{
		if (cards == null)
		{
			return null;
		} // end of if
		return cards.getPreviousOf(object, index);
	}
	
	@Property(name = "cards")
	public boolean addAfterOfCards(Card refObject, Card value)
	{
		boolean changed = false;
		if (cards != null)
		{
			// If refObject is absent, indexOf gives -1 and value goes to the front at index 0.
			// With no list yet nothing is added. A value that stands before refObject is taken out
			// first, which moves refObject down one place.
			int index = cards.indexOf(refObject);
			int oldIndex = cards.indexOf(value);
			// Example: in [A,B,C], moving A after C gives index 2 and oldIndex 0, so the target is
			// 2 and the result is [B,C,A]; moving C after A gives index 0 and oldIndex 2, so the
			// target is 1 and the result is [A,C,B].
			changed = addToCards(((oldIndex > -1) && (oldIndex < index)) ? index : index + 1, value);
		} // end of if
		return changed;
	}
	
	@Property(name = "cards")
	public boolean addBeforeOfCards(Card refObject, Card value)
	{
		boolean changed = false;
		if (cards != null)
		{
			// Example: in [A,B,C], putting A before C gives index 2 and oldIndex 0, so the target
			// is 1 and the result is [B,A,C].
			int index = cards.indexOf(refObject);
			int oldIndex = cards.indexOf(value);
			// If refObject is absent the index is -1, add throws and the result is false. A value
			// that stands before refObject is taken out first, which moves refObject down one place.
			changed = addToCards(((oldIndex > -1) && (oldIndex < index)) ? index - 1 : index, value);
		} // end of if
		return changed;
	}
	
	@Property(name = "cards")
	public boolean addToCards(int index, Card value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (cards == null)
			{
				cards = new FPropLinkedList(this, PROPERTY_CARDS);
			}
			int oldIndex = indexOfCards(value);
			// The index counts positions after the card's old place has been removed: in [A,B,C],
			// moving A to 2 first gives [B,C] and then [B,C,A]. An index equal to the current one
			// changes nothing and returns false.
			if (oldIndex != index)
			{
				try
				{
					if (oldIndex > -1)
					{
						cards.remove(oldIndex);
					}
					cards.add(index, value);
					if (oldIndex < 0)
					{
						// value was not yet in cards
						value.setStack(this);
					}
					changed = true;
				}
				catch (IndexOutOfBoundsException ex)
				{
					if (oldIndex > -1)
					{
						// A refused move puts the card back where it was.
						cards.add(oldIndex, value);
					}
					// An index outside 0..size, counted after any removal, ends here with false;
					// for a new card, setStack is then not called.
					return false;
				}
			}
		}
		return changed;
	}
	
	@Property(name = "cards")
	public boolean setInCards(int index, Card value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (cards == null)
			{
				cards = new FPropLinkedList(this, PROPERTY_CARDS);
			}
			int oldIndex = indexOfCards(value);
			if (oldIndex != index)
			{
				try
				{
					// set replaces the card at index and only then drops the value from its old
					// place. Example: in [A,B,C], setInCards(0, C) gives [C,B,C] and then [C,B],
					// and A is released through setStack(null).
					Card oldValue = cards.set(index, value);
					if (oldIndex > -1)
					{
						cards.remove(oldIndex);
					}
					if (oldValue != value) // really modified
					{
						if (oldValue != null)
						{
							oldValue.setStack(null);
						} // end of if
						if (oldIndex < 0)
						{
							value.setStack(this);
						} // end of if
						changed = true;
					} // end of if
				}
				catch (IndexOutOfBoundsException ex)
				{
					// set threw before any removal, so the list is unchanged.
					return false;
				}
			}
		}
		return changed;
	}
	
	@Property(name = "cards")
	public boolean removeFromCards(int index)
	{
		boolean changed = false;
		// Indices out of range, and any index when there is no list, return false instead of
		// throwing.
		if ((cards != null) && (index >= 0) && (index < cards.size()))
		{
			Card tmpValue = cards.remove(index);
			if (tmpValue != null)
			{
				tmpValue.setStack(null);
				changed = true;
			}
		}
		return changed;
	}
	
	@Property(name = "cards")
	public boolean removeFromCards(int index, Card value)
	{
		boolean changed = false;
		if ((cards != null) && (value != null) && (index >= 0)
				&& (index < cards.size()))
		{
			Card oldValue = cards.get(index);
			// The check is by identity, not equals: the card at index must be this very object.
			if (oldValue == value)
			{
				changed = removeFromCards(index);
			}
		}
		return changed;
	}
	
	@Property(name = "cards")
	public ListIterator<? extends Card> iteratorOfCards(Card lowerBound)
	{
		ListIterator<Card> result = FEmptyListIterator.get();
		
		if ((cards != null) && (lowerBound != null))
		{
			// Iteration starts just after lowerBound. An absent lowerBound gives indexOf -1, so
			// the iterator starts at 0 and covers the whole list, as it does for a null
			// lowerBound.
			int index = cards.indexOf(lowerBound) + 1;
			result = cards.listIterator(index);
		}
		else if ((cards != null) && (lowerBound == null))
		{
			result = cards.listIterator(0);
		}
		
		return result;
	}
	
	@Property(name = "cards")
	public ListIterator<? extends Card> iteratorOfCards(int index)
	{
		// The index is clamped to 0..size: with three cards, 7 becomes 3, an iterator at the end,
		// and -2 becomes 0.
		return (cards == null) ? FEmptyListIterator.get() : cards.listIterator(Math
				.max(0, Math.min(index, cards.size())));
	}
	
	/**
	 * Yields the first non-null card after passing null to its setStack, or null when there is no
	 * such card; this method itself makes no call on cards to remove it.
	 */
	public Card popCard()
	{
		boolean fujaba__Success = false;
		Iterator fujaba__IterThisToSomeCard = null;
		Card someCard = null;
		try // calculate match or bind variable
		{
			fujaba__Success = false;
			// link cards:Card
			for (fujaba__IterThisToSomeCard = iteratorOfCards(); !fujaba__Success
					&& fujaba__IterThisToSomeCard.hasNext();)
			{
				try
				{
					someCard = (Card) fujaba__IterThisToSomeCard.next();
					// ensure raises JavaSDMException when its condition is false; the inner catch
					// then skips a null entry and the loop goes on to the next one.
					JavaSDM.ensure(someCard != null);
					fujaba__Success = true;
				}
				catch (JavaSDMException fujaba__InternalException)
				{
					fujaba__Success = false;
				}
			}
			// With no non-null card the flag stays false, so ensure throws, the outer catch clears
			// the flag and null is returned.
			JavaSDM.ensure(fujaba__Success);
			someCard.setStack(null);
			fujaba__Success = true;
		}
		catch (JavaSDMException fujaba__InternalException)
		{
			fujaba__Success = false;
		}
		if (fujaba__Success == false)
		{
			return null;
		}
        return someCard;
	}
	
	// one to one associations
	
	public static final String PROPERTY_WIZARDC_STACK_REV = "wizardCStackRev";
	
	@Property(name = "wizardCStackRev", partner = "closedStack", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private WizardGame wizardCStackRev;
	
	@Property(name = "wizardCStackRev")
	public boolean setWizardCStackRev(WizardGame value)
	{
		boolean changed = false;
		// Setting the same game again does nothing, fires no event and returns false.
		if (wizardCStackRev != value)
		{
			WizardGame oldValue = wizardCStackRev;
			if (wizardCStackRev != null)
			{
				// The field is cleared before the old game's setClosedStack(null) runs, so if that
				// call comes back here, the inequality test sees null on both sides and stops.
				wizardCStackRev = null;
				oldValue.setClosedStack(null);
			}
			wizardCStackRev = value;
			if (value != null)
			{
				value.setClosedStack(this);
			}
			// One event carries the old and the new game, fired after both partners have been
			// updated.
			getPropertyChangeSupport().firePropertyChange(PROPERTY_WIZARDC_STACK_REV,
					oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	@Property(name = "wizardCStackRev")
	public Stack withWizardCStackRev(WizardGame value)
	{
		setWizardCStackRev(value);
		return this;
	}
	
	public WizardGame getWizardCStackRev()
	{
		return wizardCStackRev;
	}
	
	public static final String PROPERTY_WIZARDO_STACK_REV = "wizardOStackRev";
	
	@Property(name = "wizardOStackRev", partner = "openStack", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private WizardGame wizardOStackRev;
	
	@Property(name = "wizardOStackRev")
	public boolean setWizardOStackRev(WizardGame value)
	{
		boolean changed = false;
		// Follows the same order as setWizardCStackRev, here for the game's open stack.
		if (wizardOStackRev != value)
		{
			WizardGame oldValue = wizardOStackRev;
			if (wizardOStackRev != null)
			{
				wizardOStackRev = null;
				oldValue.setOpenStack(null);
			}
			wizardOStackRev = value;
			if (value != null)
			{
				value.setOpenStack(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_WIZARDO_STACK_REV,
					oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	@Property(name = "wizardOStackRev")
	public Stack withWizardOStackRev(WizardGame value)
	{
		setWizardOStackRev(value);
		return this;
	}
	
	public WizardGame getWizardOStackRev()
	{
		return wizardOStackRev;
	}
	
	public void removeYou()
	{
		// Clears the cards first, then both game links, each through its setter so that the
		// partner side is told as well.
		removeAllFromCards();
		setWizardCStackRev(null);
		setWizardOStackRev(null);
	}
	
	
}
