/*
 * Holds one forecast's trick count and points and links it to one player and one turn. Each link
 * setter updates its own field, then calls the partner's remove or add so both ends agree. Every
 * real change fires a property event with the old and new value, and setting the same value or
 * object again fires nothing.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.pcs.PropertyChangeClient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A player's forecast of the tricks it wins in one turn, and the points it holds after that turn.
 * Every link change is also pushed to the partner object.
 */
public class Forecast implements PropertyChangeClient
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
	
	// attributes
	
	public static final String PROPERTY_TRICKCOUNT = "trickcount";
	
	@Property(name = "trickcount", kind = ReferenceHandler.ReferenceKind.ATTRIBUTE)
	private int trickcount;
	
	/**
	 * Both int setters fire only on a real change; the fields start at 0, so setting 0 on a new
	 * forecast fires no event.
	 */
	@Property(name = "trickcount")
	public void setTrickcount(int value)
	{
		if (trickcount != value)
		{
			int oldValue = trickcount;
			trickcount = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_TRICKCOUNT, oldValue, value);
		}
	}
	
	@Property(name = "trickcount")
	public int getTrickcount()
	{
		return trickcount;
	}
	
	public static final String PROPERTY_POINTS = "points";
	
	/**
	 * Points after this turn; the test's scoring cases expect them to carry on from the same
	 * player's forecast of the previous turn.
	 */
	@Property(name = "points", kind = ReferenceHandler.ReferenceKind.ATTRIBUTE)
	private int points;
	
	@Property(name = "points")
	public void setPoints(int value)
	{
		if (points != value)
		{
			int oldValue = points;
			points = value;
			getPropertyChangeSupport().firePropertyChange(PROPERTY_POINTS, oldValue, value);
		}
	}
	
	@Property(name = "points")
	public int getPoints()
	{
		return points;
	}
	
	// one to one associations
	
	public static final String PROPERTY_PLAYER = "player";
	
	@Property(name = "player", partner = "forecasts", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Player player;
	
	/**
	 * Returns true only when the player changes. The field is cleared before the old player's
	 * removeFromForecasts runs, so a call back here with null is stopped by the identity check.
	 * The new player is told after the field is set for the same reason.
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
				oldValue.removeFromForecasts(this);
			}
			player = value;
			if (value != null)
			{
				value.addToForecasts(this);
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
	
	@Property(name = "turn", partner = "forecasts", kind = ReferenceHandler.ReferenceKind.TO_ONE, adornment = ReferenceHandler.Adornment.NONE)
	private Turn turn;
	
	/**
	 * Same order for the turn. Passing null only detaches the forecast from its turn, and returns
	 * true if it had one.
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
				oldValue.removeFromForecasts(this);
			}
			turn = value;
			if (value != null)
			{
				value.addToForecasts(this);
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
	
	
}
