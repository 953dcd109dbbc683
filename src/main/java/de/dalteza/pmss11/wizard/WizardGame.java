/*
 * Holds the game's players and turns as two-sided sets, its current player and closed and open
 * stacks as two-sided single links, and its current turn as a one-sided link. Each adder, remover
 * or setter changes this side and then calls the partner so both ends agree, and the setters fire
 * a property event on a real change. The sets are made on first use and are read through iterators
 * that are empty before anything is added. switchDealer moves the dealer flag one seat on along
 * the players' next links.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FPropHashSet;
import de.upb.tools.pcs.PropertyChangeClient;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;

/**
 * The game: its players and turns, the current player and turn, and the closed and open stacks.
 * Every link change is also pushed to the partner object.
 */
public class WizardGame implements PropertyChangeClient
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
	
	public static final String PROPERTY_PLAYERS = "players";
	
	// one to many associations
	
	@Property(name = "players", partner = "wizardGame", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropHashSet<Player> players;
	
	/**
	 * Null is ignored. The player is told only when it was new to the set; if its setWizardGame
	 * calls back here, the set already holds it and the call returns false.
	 */
	@Property(name = "players")
	public boolean addToPlayers(Player value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (players == null)
			{
				players = new FPropHashSet(this, PROPERTY_PLAYERS);
			}
			changed = players.add(value);
			if (changed)
			{
				value.setWizardGame(this);
			}
		}
		return changed;
	}
	
	/**
	 * Returns false when the set was never made, or the player is null or not present. Only a real
	 * removal clears the player's game link.
	 */
	public boolean removeFromPlayers(Player value)
	{
		boolean changed = false;
		if ((players != null) && (value != null))
		{
			changed = players.remove(value);
			if (changed)
			{
				value.setWizardGame(null);
			}
		}
		return changed;
	}
	
	@Property(name = "players")
	public Iterator<? extends Player> iteratorOfPlayers()
	{
		if (players == null)
		{
			return (Iterator<Player>) FEmptyIterator.get();
		}
		else
		{
			return players.iterator();
		}
	}
	
	/**
	 * Counts 0 before the first player joins. Main starts the game screen only when this is above
	 * 1, and GameController divides 60 by it.
	 */
	@Property(name = "players")
	public int sizeOfPlayers()
	{
		return (players == null) ? 0 : players.size();
	}
	
	public static final String PROPERTY_TURNS = "turns";
	
	@Property(name = "turns", partner = "wizardGame", kind = ReferenceHandler.ReferenceKind.TO_MANY, adornment = ReferenceHandler.Adornment.NONE)
	private FPropHashSet<Turn> turns;
	
	/**
	 * Same pattern as addToPlayers, for turns. The set does not keep turn order, so
	 * GameController's points table sorts turns by number itself.
	 */
	@Property(name = "turns")
	public boolean addToTurns(Turn value)
	{
		boolean changed = false;
		if (value != null)
		{
			if (turns == null)
			{
				turns = new FPropHashSet(this, PROPERTY_TURNS);
			}
			changed = turns.add(value);
			if (changed)
			{
				value.setWizardGame(this);
			}
		}
		return changed;
	}
	
	public boolean removeFromTurns(Turn value)
	{
		boolean changed = false;
		if ((turns != null) && (value != null))
		{
			changed = turns.remove(value);
			if (changed)
			{
				value.setWizardGame(null);
			}
		}
		return changed;
	}
	
	@Property(name = "turns")
	public Iterator<? extends Turn> iteratorOfTurns()
	{
		if (turns == null)
		{
			return (Iterator<Turn>) FEmptyIterator.get();
		}
		else
		{
			return turns.iterator();
		}
	}
	
	// one to one associations
	
	public static final String PROPERTY_CURRENT_PLAYER = "currentPlayer";
	
	@Property(name = "currentPlayer", partner = "currentPlayerRev", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Player currentPlayer;
	
	/**
	 * Returns true only on a change. The player's reverse field currentPlayerRev is set to null on
	 * the old player and to this game on the new one, both before the event fires.
	 */
	@Property(name = "currentPlayer")
	public boolean setCurrentPlayer(Player value)
	{
		boolean changed = false;
		if (currentPlayer != value)
		{
			Player oldValue = currentPlayer;
			if (currentPlayer != null)
			{
				// Cleared before the old player is told, so its call back here with null does
				// nothing.
				currentPlayer = null;
				oldValue.setCurrentPlayerRev(null);
			}
			currentPlayer = value;
			if (value != null)
			{
				value.setCurrentPlayerRev(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_CURRENT_PLAYER, oldValue,
					value);
			changed = true;
		}
		return changed;
	}
	
	public Player getCurrentPlayer()
	{
		return currentPlayer;
	}
	
	public static final String PROPERTY_CLOSED_STACK = "closedStack";
	
	@Property(name = "closedStack", partner = "wizardCStackRev", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Stack closedStack;
	
	/**
	 * The closed and open stack setters work like setCurrentPlayer, each with its own reverse
	 * field on the stack (wizardCStackRev, wizardOStackRev).
	 */
	@Property(name = "closedStack")
	public boolean setClosedStack(Stack value)
	{
		boolean changed = false;
		if (closedStack != value)
		{
			Stack oldValue = closedStack;
			if (closedStack != null)
			{
				closedStack = null;
				oldValue.setWizardCStackRev(null);
			}
			closedStack = value;
			if (value != null)
			{
				value.setWizardCStackRev(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_CLOSED_STACK, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Stack getClosedStack()
	{
		return closedStack;
	}
	
	public static final String PROPERTY_OPEN_STACK = "openStack";
	
	@Property(name = "openStack", partner = "wizardOStackRev", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Stack openStack;
	
	@Property(name = "openStack")
	public boolean setOpenStack(Stack value)
	{
		boolean changed = false;
		if (openStack != value)
		{
			Stack oldValue = openStack;
			if (openStack != null)
			{
				openStack = null;
				oldValue.setWizardOStackRev(null);
			}
			openStack = value;
			if (value != null)
			{
				value.setWizardOStackRev(this);
			}
			getPropertyChangeSupport().firePropertyChange(PROPERTY_OPEN_STACK, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Stack getOpenStack()
	{
		return openStack;
	}
	
	public static final String PROPERTY_CURRENT_TURN = "currentTurn";
	
	@Property(name = "currentTurn", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Turn currentTurn;
	
	/**
	 * One-sided: the turn is not told it is current, so this only changes the field and fires the
	 * event. GameController reads it to number the next turn.
	 */
	@Property(name = "currentTurn")
	public boolean setCurrentTurn(Turn value)
	{
		boolean changed = false;
		if (currentTurn != value)
		{
			Turn oldValue = currentTurn;
			currentTurn = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_CURRENT_TURN, oldValue, value);
			changed = true;
		}
		return changed;
	}
	
	public Turn getCurrentTurn()
	{
		return currentTurn;
	}
	
	/**
	 * The dealer flag passes from the dealer to the dealer's next player. Nothing changes when no
	 * player is the dealer or the dealer has no next player.
	 */
	public void switchDealer()
	{
		// fujaba__Success records whether the last step matched. A failed JavaSDM.ensure throws a
		// JavaSDMException. The inner catch then moves on to the next player, and the outer catch
		// ends the method with no change.
		boolean fujaba__Success = false;
		Iterator fujaba__IterThisToDealer = null;
		Player dealer = null;
		Player next = null;
		try
		{
			fujaba__Success = false;
			// link players:Player
			for (fujaba__IterThisToDealer = iteratorOfPlayers(); !fujaba__Success
					&& fujaba__IterThisToDealer.hasNext();)
			{
				try
				{
					// The loop stops at the first player in set order whose dealer flag is set. If
					// two flags are set, which one moves depends on iteration order.
					dealer = (Player) fujaba__IterThisToDealer.next();
					JavaSDM.ensure(dealer != null);
					JavaSDM.ensure(dealer.isDealer());
					fujaba__Success = true;
				}
				catch (JavaSDMException fujaba__InternalException)
				{
					fujaba__Success = false;
				}
			}
			// If no dealer was found, the method leaves through the outer catch before any flag
			// changes.
			JavaSDM.ensure(fujaba__Success);
			next = dealer.getNext();
			// A dealer without a next player keeps the flag.
			JavaSDM.ensure(next != null);
			// Example: with Cid as dealer and Ann as Cid's next, Cid is cleared and Ann is set.
			// Clearing comes first, so a lone player whose next is itself ends as dealer again.
			dealer.setDealer(false);
			next.setDealer(true);
			fujaba__Success = true;
		}
		catch (JavaSDMException fujaba__InternalException)
		{
			fujaba__Success = false;
		}
	}
	
	
}
