/*
 * Models one player of a trick-taking card game and the game steps that player carries out. Every
 * link to cards, forecasts, tricks, the game, the neighbouring players and the game's
 * current-player slot is two-sided: each setter or add/remove call also updates the partner object
 * and fires a change event through one shared PropertyChangeSupport. The game steps check their
 * conditions with JavaSDM.ensure, whose JavaSDMException is caught to set a success flag that
 * picks the next block, so a failed check ends or skips a step instead of propagating. Dealing,
 * shuffling and drawing the trump demand the dealer flag, evaluating a trick or a turn demands the
 * apprentice flag, and evaluateTurn closes a turn by scoring, switching the dealer and returning
 * the cards to the closed stack.
 */
package de.dalteza.pmss11.wizard;

import de.uni_kassel.features.ReferenceHandler.Adornment;
import de.uni_kassel.features.ReferenceHandler.ReferenceKind;
import de.uni_kassel.features.annotation.util.Property;
import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FPropHashSet;
import de.upb.tools.pcs.PropertyChangeClient;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * Implements PropertyChangeClient so observers can subscribe either to all properties at once or
 * to one of the properties named by the PROPERTY_ constants below.
 */
public class Player implements PropertyChangeClient {
   
   /**
    * Created once per player with the player as the event source; every setter in this class fires
    * its change event through this object.
    */
   protected final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
   
   public static final String PROPERTY_APPRENTICE = "apprentice";
   /**
    * Gates evaluateTrick and evaluateTurn: both return null and change nothing unless the player
    * they run on has this flag set.
    */
   @Property(name = PROPERTY_APPRENTICE, kind = ReferenceKind.ATTRIBUTE)
   private boolean apprentice;

   public static final String PROPERTY_CARDS = "cards";
   /**
    * The player's hand. It is created lazily on the first add, so it stays null until then, and
    * the read methods below return an empty set, an empty iterator or 0 instead. The partner side
    * is the card's player link.
    */
   @Property(name = PROPERTY_CARDS, partner = "player", kind = ReferenceKind.TO_MANY, adornment = Adornment.NONE)
   private FPropHashSet<Card> cards;

   public static final String PROPERTY_CURRENT_PLAYER_REV = "currentPlayerRev";
   /**
    * Reverse side of the game's current-player link; it can be set from here or from the game.
    */
   @Property(name = PROPERTY_CURRENT_PLAYER_REV, partner = "currentPlayer", kind = ReferenceKind.TO_ONE, adornment = Adornment.NONE)
   private WizardGame currentPlayerRev;

   public static final String PROPERTY_DEALER = "dealer";
   /**
    * Gates dealCards, shuffleCards and identifyTrump. In dealCards it also marks the end of each
    * pass round the table, because the pass counter rises only after the dealer has received a
    * card.
    */
   @Property(name = PROPERTY_DEALER, kind = ReferenceKind.ATTRIBUTE)
   private boolean dealer;

   public static final String PROPERTY_FORECASTS = "forecasts";
   /**
    * Holds every forecast this player has made, one per doForecast call, across turns.
    * evaluateTurn searches it for the previous turn's forecast to carry the points forward.
    */
   @Property(name = PROPERTY_FORECASTS, partner = "player", kind = ReferenceKind.TO_MANY, adornment = Adornment.NONE)
   private FPropHashSet<Forecast> forecasts;

   public static final String PROPERTY_NAME = "name";
   /**
    * Plain attribute; setName fires only when JavaSDM.stringEquals reports a difference.
    */
   @Property(name = PROPERTY_NAME, kind = ReferenceKind.ATTRIBUTE)
   private String name;

   public static final String PROPERTY_NEXT = "next";
   /**
    * Seating order. next and previous are the two ends of one link, so setting either one also
    * sets the matching side on the neighbour. dealCards follows next from the dealer until it
    * reaches the dealer again, so it deals fully only when the links close into a ring.
    */
   @Property(name = PROPERTY_NEXT, partner = "previous", kind = ReferenceKind.TO_ONE, adornment = Adornment.NONE)
   private Player next;

   public static final String PROPERTY_PREVIOUS = "previous";
   /**
    * Partner of next; setPrevious mirrors setNext.
    */
   @Property(name = PROPERTY_PREVIOUS, partner = "next", kind = ReferenceKind.TO_ONE, adornment = Adornment.NONE)
   private Player previous;

   public static final String PROPERTY_TRICKS = "tricks";
   /**
    * Tricks won by this player. evaluateTrick hands each finished trick to the owner of its
    * highest card, and evaluateTurn counts only those tricks whose turn is the one being scored.
    */
   @Property(name = PROPERTY_TRICKS, partner = "player", kind = ReferenceKind.TO_MANY, adornment = Adornment.NONE)
   private FPropHashSet<Trick> tricks;

   public static final String PROPERTY_WIZARD_GAME = "wizardGame";
   /**
    * The game this player belongs to. The partner side is the game's players collection, so
    * setWizardGame also adds or removes this player there.
    */
   @Property(name = PROPERTY_WIZARD_GAME, partner = "players", kind = ReferenceKind.TO_ONE, adornment = Adornment.NONE)
   private WizardGame wizardGame;


   /**
    * Registers for every property; all four listener methods delegate to the same support object.
    */
   @Override
   public void addPropertyChangeListener(PropertyChangeListener l)
   {
      getPropertyChangeSupport().addPropertyChangeListener(l);
   }


   @Override
   public void removePropertyChangeListener(PropertyChangeListener l)
   {
      getPropertyChangeSupport().removePropertyChangeListener(l);
   }


   @Override
   public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
   {
      getPropertyChangeSupport().addPropertyChangeListener(propertyName, l);
   }


   public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
   {
      getPropertyChangeSupport().removePropertyChangeListener(propertyName, l);
   }


   /**
    * Returns the shared support object itself, so any code calling firePropertyChange on it
    * notifies this player's listeners.
    */
   public PropertyChangeSupport getPropertyChangeSupport()
   {
      return listeners;
   }


   @Property(name = PROPERTY_APPRENTICE)
   public void setApprentice(boolean value)
   {
      // Equal values return at once with no event. setDealer, setName and the link setters below
      // follow the same rule.
      if (apprentice != value)
      {
         boolean oldValue = this.apprentice;
         this.apprentice = value;
         getPropertyChangeSupport().firePropertyChange(PROPERTY_APPRENTICE, oldValue, value);
      }
   }


   /**
    * Fluent form of setApprentice. It returns this so several with-calls can be chained when a
    * player is built.
    */
   public Player withApprentice(boolean value)
   {
      setApprentice(value);
      return this;
   }


   @Property(name = PROPERTY_APPRENTICE)
   public boolean isApprentice()
   {
      return apprentice;
   }


   /**
    * Returns a read-only view, or an empty set before the first card is added. Callers must go
    * through addToCards and removeFromCards, which keep the card's player link in step.
    */
   @Property(name = PROPERTY_CARDS)
   public Set<? extends Card> getCards()
   {
      return cards == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(cards);
   }


   /**
    * Adds a card and points it at this player. A null card is ignored and returns false, and a
    * card that is already held returns false without touching its player link.
    */
   @Property(name = PROPERTY_CARDS)
   public boolean addToCards(Card value)
   {
      boolean changed = false;
      if (value != null)
      {
         if (cards == null)
         {
            // The first add creates the set, with this player and the property name as its owner.
            cards = new FPropHashSet<Card>(this, PROPERTY_CARDS);
         }
         changed = cards.add(value);
         if (changed)
         {
            // Only a newly added card is told its player. If the card's side calls back into
            // addToCards, that duplicate add returns false and the exchange ends there.
            value.setPlayer(this);
         }
      }
      return changed;
   }


   @Property(name = PROPERTY_CARDS)
   public Player withCards(Card value)
   {
      addToCards(value);
      return this;
   }


   public Player withoutCards(Card value)
   {
      removeFromCards(value);
      return this;
   }


   /**
    * Removes the card and clears its player link. Returns false for null, for a hand that was
    * never created and for a card that is not held.
    */
   public boolean removeFromCards(Card value)
   {
      boolean changed = false;
      if (cards != null && value != null)
      {
         changed = cards.remove(value);
         if (changed)
         {
            value.setPlayer(null);
         }
      }
      return changed;
   }


   /**
    * Detaches each card through removeFromCards, so each card's player link is cleared as well as
    * the set being emptied.
    */
   @Property(name = PROPERTY_CARDS)
   public void removeAllFromCards()
   {
      Iterator<? extends Card> iter = iteratorOfCards();
      while (iter.hasNext())
      {
         Card tmpValue = iter.next();
         removeFromCards(tmpValue);
      }
   }


   /**
    * Returns false for null, for a card that is not held, and while no card has ever been added.
    */
   @Property(name = PROPERTY_CARDS)
   public boolean hasInCards(Card value)
   {
      if (cards != null)
      {
         if (value != null) { return cards.contains(value); }
      }
      return false;
   }


   /**
    * Returns an empty iterator before the first add, so loops such as the one in dealCards need no
    * null check.
    */
   @Property(name = PROPERTY_CARDS)
   public Iterator<? extends Card> iteratorOfCards()
   {
      return cards == null ? FEmptyIterator.<Card> get() : cards.iterator();
   }


   @Property(name = PROPERTY_CARDS)
   public int sizeOfCards()
   {
      return cards == null ? 0 : cards.size();
   }


   /**
    * Moves this player into the given game's current-player slot and out of the old game's slot.
    * Returns true only when the value changed.
    */
   @Property(name = PROPERTY_CURRENT_PLAYER_REV)
   public boolean setCurrentPlayerRev(WizardGame value)
   {
      boolean changed = false;
      if (currentPlayerRev != value)
      {
         WizardGame oldValue = currentPlayerRev;
         if (currentPlayerRev != null)
         {
            // The field is cleared before the old game is notified. If the game then calls back
            // into this setter with null, it finds the field already null and returns without
            // recursing.
            currentPlayerRev = null;
            oldValue.setCurrentPlayer(null);
         }
         currentPlayerRev = value;
         if (value != null)
         {
            // Called only after the field is set, for the same reason: a call back with this game
            // sees an equal value and stops.
            value.setCurrentPlayer(this);
         }
         // Fires once, with the old and the new game, after both sides are in step.
         getPropertyChangeSupport().firePropertyChange(PROPERTY_CURRENT_PLAYER_REV, oldValue, value);
         changed = true;
      }
      return changed;
   }


   @Property(name = PROPERTY_CURRENT_PLAYER_REV)
   public Player withCurrentPlayerRev(WizardGame value)
   {
      setCurrentPlayerRev(value);
      return this;
   }


   public WizardGame getCurrentPlayerRev()
   {
      return currentPlayerRev;
   }


   /**
    * Lets the dealer shuffle, take every card out of the players' hands, and deal from the closed
    * stack one card per player per pass, starting with the player after the dealer. Does nothing
    * if this player is not the dealer, has no next player distinct from itself, or if the game,
    * the closed stack or the current turn is missing. Example: with the ring A (dealer), B, C and
    * turn 2, the cards go to B, C, A, then B, C, A, so each player holds two.
    */
   public void dealCards()
   {
      boolean success = false;
      Player current = null;
      Stack cStack = null;
      Turn turn = null;
      WizardGame game = null;
      int i = 0;
      Iterator cardIter = null;
      Card playerCard = null;
      Iterator playerIter = null;
      Player player = null;
      Player next = null;
      Card card = null;
      try
      {
         success = false;

         /* Der naechste Spieler nach dem Geber wird als erster Spieler
          * verwendet.
          */
         current = this.getNext();
         // The dealer needs a next player other than itself, so at least two players must be
         // linked.
         JavaSDM.ensure(current != null);
         JavaSDM.ensure(!this.equals(current));
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         cStack = game.getClosedStack();
         JavaSDM.ensure(cStack != null);
         turn = game.getCurrentTurn();
         JavaSDM.ensure(turn != null);
         JavaSDM.ensure(this.isDealer());
         // Counts completed passes round the table; the dealing loop compares it with the turn
         // number.
         i = 0;
         // Shuffling happens only after every check has passed, so a failed check leaves the stack
         // order as it was.
         this.shuffleCards();
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         // Any failed check ends the method here, before hands are cleared or any card is dealt.
         return;
      }

      /* Alle Karten, die noch Spielern zugeordnet sind, werden von ihrem
       * Spieler geloest.
       */
      try
      {
         success = false;
         JavaSDM.ensure(game != null);
         success = false;
         playerIter = game.iteratorOfPlayers();
         while (playerIter.hasNext())
         {
            try
            {
               player = (Player) playerIter.next();
               JavaSDM.ensure(player != null);
               success = false;
               cardIter = player.iteratorOfCards();
               while (cardIter.hasNext())
               {
                  try
                  {
                     playerCard = (Card) cardIter.next();
                     JavaSDM.ensure(playerCard != null);
                     playerCard.setPlayer(null);
                     success = true;
                  }
                  catch (JavaSDMException e)
                  {
                     success = false;
                  }
               }
               // For a player who holds no cards, success is still false here, so this throws. The
               // catch for that player absorbs the exception and the loop moves on to the next
               // player.
               JavaSDM.ensure(success);
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
         }
         // Reflects only the last player iterated. Nothing reads the outcome of this block, so
         // dealing goes ahead either way.
         JavaSDM.ensure(success);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      /* Reihum bekommt jeder Spieler eine Karte vom geschlossenen Stapel.
       * Die Zaehlvariable wird erhoeht, sobald der Geber eine Karte
       * bekommen hat, so dass jeder Spieler so viele Karten erhaelt,
       * wie die Nummer der aktuellen Runde angibt.
       */
      while (i < turn.getNumber())
      {
         try
         {
            success = false;
            // Every pass checks the ring again. A missing next player, or one linked to itself,
            // makes the method return at once and leaves the cards dealt so far in place.
            JavaSDM.ensure(current != null);
            next = current.getNext();
            JavaSDM.ensure(next != null);
            JavaSDM.ensure(!next.equals(current));
            // The top card of the closed stack goes to the current player. If popCard yields null,
            // addToCards ignores it and that player receives nothing on this pass.
            card = cStack.popCard();
            current.addToCards(card);
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
         if (!success)
         {
            return;
         }
         try
         {
            success = false;
            // Fails for every player except the dealer, so the counter rises once per pass round
            // the table. With 4 players and turn 3, the loop body runs 12 times.
            JavaSDM.ensure(current.isDealer());
            i++;
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
         try
         {
            success = false;
            // Moves on whether or not the counter rose, so dealing continues round the ring.
            current = next;
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
      }
   }


   @Property(name = PROPERTY_DEALER)
   public void setDealer(boolean value)
   {
      if (dealer != value)
      {
         boolean oldValue = this.dealer;
         this.dealer = value;
         getPropertyChangeSupport().firePropertyChange(PROPERTY_DEALER, oldValue, value);
      }
   }


   public Player withDealer(boolean value)
   {
      setDealer(value);
      return this;
   }


   /**
    * Read by dealCards, shuffleCards and identifyTrump, and inside the dealing loop for each
    * player in turn.
    */
   @Property(name = PROPERTY_DEALER)
   public boolean isDealer()
   {
      return dealer;
   }


   /**
    * Adds to the current turn a random forecast of between 1 and the turn number tricks for this
    * player, and does nothing without a game or a current turn. The turn number must be positive:
    * Random.nextInt rejects 0 with an IllegalArgumentException, which none of these catch blocks
    * handles. Example: in turn 3, nextInt(3) gives 0 to 2, so the forecast is 1 to 3 and a
    * forecast of 0 tricks is never made.
    */
   public void doForecast()
   {
      boolean success = false;
      Turn currentTurn = null;
      WizardGame game = null;
      Forecast forecast = null;
      try
      {
         success = false;
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         currentTurn = game.getCurrentTurn();
         JavaSDM.ensure(currentTurn != null);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         return;
      }

      /* Die Vorhersage wird per Zufallsgenerator erstellt. */

      /* Die neuen Objekte bekommen die "zusammengehoerigen" Objekte
       * zugeordnet und werden zu deren Listenerweiterung hinzugefuegt.
       */
      try
      {
         success = false;
         JavaSDM.ensure(currentTurn != null);
         // Each call creates a new forecast. Calling twice in one turn leaves two forecasts for
         // this player, and evaluateTurn scores whichever one its search reaches first.
         forecast = new Forecast();
         forecast.setTrickcount(new Random().nextInt(currentTurn.getNumber()) + 1);
         // Linked to both this player and the turn, so it can be found from either side.
         // evaluateTurn searches the turn's forecasts for the player and the player's forecasts
         // for the previous turn.
         forecast.setPlayer(this);
         currentTurn.addToForecasts(forecast);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
   }


   /**
    * Closes the trick lying on the open stack. The first open card that is not the trump card
    * starts a new trick of the current turn as its highest card; every other open card then moves
    * into the trick while the highest card is ranked again; and the trick goes to the player who
    * holds the highest card. Returns that player. Returns null, with the open stack unchanged,
    * when this player is not the apprentice, when the game, current turn or open stack is missing,
    * or when no open card other than the trump exists.
    */
   public Player evaluateTrick()
   {
      boolean success = false;
      Card trump = null;
      Iterator highestCardIter = null;
      Card highestCard = null;
      Stack openStack = null;
      Turn currentTurn = null;
      WizardGame game = null;
      Trick trick = null;
      Object tmpObject = null;
      Mage highestMage = null;
      Fool highestFool = null;
      Card otherCard = null;
      Iterator cardToCheckIter = null;
      Card cardToCheck = null;
      Player trickWinner = null;
      try
      {
         success = false;
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         currentTurn = game.getCurrentTurn();
         JavaSDM.ensure(currentTurn != null);
         openStack = game.getOpenStack();
         JavaSDM.ensure(openStack != null);
         success = false;
         highestCardIter = openStack.iteratorOfCards();
         while (!success && highestCardIter.hasNext())
         {
            try
            {
               highestCard = (Card) highestCardIter.next();
               JavaSDM.ensure(highestCard != null);
               // The trump is read here and reused by every ranking rule below. When the turn has
               // no trump, any open card can be the starting card.
               trump = currentTurn.getTrump();
               if (trump != null)
               {
                  JavaSDM.ensure(!trump.equals(highestCard));
               }
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
         }
         JavaSDM.ensure(success);
         // Checked after the search but before anything moves, so a caller that is not the
         // apprentice changes nothing.
         JavaSDM.ensure(this.isApprentice());
         // The starting card leaves the open stack before the loop below, so the loop does not
         // visit it again as a card to check.
         highestCard.setStack(null);
         trick = new Trick();
         trick.setTurn(currentTurn);
         // This card joins the trick from the card's side, while the other cards are added through
         // trick.addToCards.
         highestCard.addToTricks(trick);
         trick.setHighestCard(highestCard);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      /* Alle Karten des offenen Stapels wandern in den Stich, dabei wird
       * jeweils die hoechste Karte bestimmt.
       */
      try
      {
         success = false;
         JavaSDM.ensure(openStack != null);
         success = false;
         cardToCheckIter = openStack.iteratorOfCards();
         // Ranking rules, checked in this order. A Mage that is already highest keeps the trick. A
         // Mage played later takes it. Over a Fool, any non-Fool takes it. Over a card of the
         // trump colour, only a higher card of that same colour wins. Otherwise a card of the
         // trump colour wins, or else a higher card of the highest card's colour. The turn's trump
         // card itself never counts as trump colour. With no trump set, or a trump without a
         // colour (a Fool), only the last rule applies. Example: the highest is a 7 of another
         // colour; a 2 of the trump colour takes it, and a 12 of the first colour cannot win it
         // back.
         while (cardToCheckIter.hasNext())
         {
            try
            {
               cardToCheck = (Card) cardToCheckIter.next();
               JavaSDM.ensure(cardToCheck != null);
               try
               {
                  success = false;
                  JavaSDM.ensure(cardToCheck != null);
                  JavaSDM.ensure(openStack != null);
                  JavaSDM.ensure(trick != null);
                  // Only a card still on the open stack is moved into the trick. A card that fails
                  // this check is not moved but still goes through the ranking checks.
                  JavaSDM.ensure(openStack.equals(cardToCheck.getStack()));
                  openStack.removeFromCards(cardToCheck);
                  trick.addToCards(cardToCheck);
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }
               try
               {
                  success = false;
                  JavaSDM.ensure(trick != null);
                  tmpObject = trick.getHighestCard();
                  // When the highest card is a Mage, success stays true and every later rule is
                  // skipped, so the first Mage in the trick cannot be beaten.
                  JavaSDM.ensure(tmpObject instanceof Mage);
                  highestMage = (Mage) tmpObject;
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }
               if (!success)
               {
                  try
                  {
                     success = false;
                     JavaSDM.ensure(cardToCheck != null);
                     JavaSDM.ensure(trick != null);
                     // A Mage checked here outranks a highest card that is not a Mage, whatever
                     // that card's colour.
                     JavaSDM.ensure(cardToCheck instanceof Mage);
                     trick.setHighestCard(cardToCheck);
                     success = true;
                  }
                  catch (JavaSDMException e)
                  {
                     success = false;
                  }
                  if (!success)
                  {
                     try
                     {
                        success = false;
                        JavaSDM.ensure(trick != null);
                        tmpObject = trick.getHighestCard();
                        JavaSDM.ensure(tmpObject instanceof Fool);
                        highestFool = (Fool) tmpObject;
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                     // With a Fool as the highest card, a later Fool leaves it in place. Example:
                     // Fool, Fool, then a 3 of any colour ends with the 3 as highest.
                     if (success)
                     {
                        try
                        {
                           success = false;
                           JavaSDM.ensure(cardToCheck != null);
                           JavaSDM.ensure(trick != null);
                           JavaSDM.ensure(!(cardToCheck instanceof Fool));
                           trick.setHighestCard(cardToCheck);
                           success = true;
                        }
                        catch (JavaSDMException e)
                        {
                           success = false;
                        }
                     }
                     else
                     {
                        try
                        {
                           success = false;
                           JavaSDM.ensure(trick != null);
                           // Success here means the highest card carries the trump colour, and the
                           // next block may replace it only with a higher card of that colour.
                           JavaSDM.ensure(trump != null && trump.getColor() != null);
                           otherCard = trick.getHighestCard();
                           JavaSDM.ensure(otherCard != null);
                           JavaSDM.ensure(!trump.equals(otherCard));
                           JavaSDM.ensure(JavaSDM.stringCompare(otherCard.getColor(), trump.getColor()) == 0);
                           success = true;
                        }
                        catch (JavaSDMException e)
                        {
                           success = false;
                        }
                        if (success)
                        {
                           try
                           {
                              success = false;
                              JavaSDM.ensure(cardToCheck != null);
                              JavaSDM.ensure(trick != null);
                              JavaSDM.ensure(JavaSDM.stringCompare(cardToCheck.getColor(), otherCard.getColor()) == 0);
                              // Values are compared only within one colour. Example: with trump
                              // colour blue and a blue 4 as highest, a blue 9 replaces it and a
                              // green 13 does not.
                              JavaSDM.ensure(cardToCheck.getValue() > otherCard.getValue());
                              trick.setHighestCard(cardToCheck);
                              success = true;
                           }
                           catch (JavaSDMException e)
                           {
                              success = false;
                           }
                        }
                        else
                        {
                           try
                           {
                              success = false;
                              JavaSDM.ensure(cardToCheck != null);
                              JavaSDM.ensure(trick != null);
                              JavaSDM.ensure(trump != null && trump.getColor() != null);
                              JavaSDM.ensure(!trump.equals(cardToCheck));
                              // A card of the trump colour takes over from a highest card of
                              // another colour without any value comparison, so a trump-coloured 1
                              // beats any value of another colour.
                              JavaSDM.ensure(JavaSDM.stringCompare(cardToCheck.getColor(), trump.getColor()) == 0);
                              trick.setHighestCard(cardToCheck);
                              success = true;
                           }
                           catch (JavaSDMException e)
                           {
                              success = false;
                           }
                           if (!success)
                           {
                              try
                              {
                                 success = false;
                                 JavaSDM.ensure(cardToCheck != null);
                                 JavaSDM.ensure(trick != null);
                                 highestCard = trick.getHighestCard();
                                 JavaSDM.ensure(highestCard != null);
                                 JavaSDM.ensure(!highestCard.equals(cardToCheck));
                                 JavaSDM.ensure(JavaSDM.stringCompare(cardToCheck.getColor(), highestCard.getColor()) == 0);
                                 // Reached only when neither card carries the trump colour.
                                 // Example: with trump blue and a red 5 as highest, a red 9
                                 // replaces it, while a green 13 leaves the red 5 highest.
                                 JavaSDM.ensure(cardToCheck.getValue() > highestCard.getValue());
                                 trick.setHighestCard(cardToCheck);
                                 success = true;
                              }
                              catch (JavaSDMException e)
                              {
                                 success = false;
                              }
                           }
                        }
                     }
                  }
               }
               // Set after every card, whatever the rules decided, so a card that fails one check
               // does not end the loop.
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
         }
         // In a one-card trick the loop body never runs and this throws. The catch ignores it, so
         // the trick still goes to the owner of its only card.
         JavaSDM.ensure(success);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      /* Der Besitzer der hoechsten Karte bekommt den Stich. */
      try
      {
         success = false;
         JavaSDM.ensure(trick != null);
         highestCard = trick.getHighestCard();
         JavaSDM.ensure(highestCard != null);
         // The winner is read from the highest card's player link. A highest card with no player
         // leaves the trick without a winner, and the method returns null.
         trickWinner = highestCard.getPlayer();
         JavaSDM.ensure(trickWinner != null);
         // Handing the trick over through addToTricks also sets the trick's player link to the
         // winner.
         trickWinner.addToTricks(trick);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      // Null whenever no trick was built or its highest card has no player.
      return trickWinner;
   }


   /**
    * Scores the current turn for every player who forecast it, then switches the dealer and
    * returns the trick cards and the trump to the closed stack. Runs only when this player is the
    * apprentice and the turn holds as many tricks as its number; otherwise it returns null and
    * nothing changes.
    */
   public Turn evaluateTurn()
   {
      boolean success = false;
      Turn turn = null;
      WizardGame game = null;
      Iterator forecastIter = null;
      Forecast forecast = null;
      int numberTricks = 0;
      Iterator trickIter = null;
      Trick trick = null;
      Iterator prevTurnIter = null;
      Turn prevTurn = null;
      Iterator prevForecastIter = null;
      Forecast prevForecast = null;
      Iterator playerIter = null;
      Player player = null;
      try
      {
         success = false;
         JavaSDM.ensure(this.isApprentice());
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         turn = game.getCurrentTurn();
         JavaSDM.ensure(turn != null);
         // Every trick of the turn must already exist: turn 3 needs exactly 3 tricks. An earlier
         // call returns null and scores nothing.
         JavaSDM.ensure(turn.sizeOfTricks() == turn.getNumber());
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         return null;
      }

      /* Ueber alle Spieler des aktiven Spiels, wird zuerst geprueft,
       * ob er eine Vorraussage fuer die Aktuelle Runde abgegeben hat.
       * Danach wird ueber die gemachten Buchungen seiner Stiche
       * iteriert und ueberprueft. Wenn die Anzahl nun mit den
       * Aktuellen Stichen der Runde, sowie seine Punktzahl der
       * vorigen Runde, wird entsprechend hoch gezaehlt oder
       * abgezogen wird.
       */
      try
      {
         success = false;
         JavaSDM.ensure(game != null);
         success = false;
         playerIter = game.iteratorOfPlayers();
         while (playerIter.hasNext())
         {
            try
            {
               player = (Player) playerIter.next();
               JavaSDM.ensure(player != null);
               try
               {
                  success = false;
                  JavaSDM.ensure(player != null);
                  JavaSDM.ensure(turn != null);
                  success = false;
                  forecastIter = turn.iteratorOfForecasts();
                  // Picks the player's own forecast in this turn; that forecast receives the
                  // points below. A player without a forecast in this turn is not scored.
                  while (!success && forecastIter.hasNext())
                  {
                     try
                     {
                        forecast = (Forecast) forecastIter.next();
                        JavaSDM.ensure(forecast != null);
                        JavaSDM.ensure(player.equals(forecast.getPlayer()));
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                  }
                  JavaSDM.ensure(success);
                  // Reset for each player, and only after that player's forecast has been found.
                  numberTricks = 0;
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }
               // A player with no forecast in this turn throws here. The catch for that player
               // skips the rest of their scoring, so their points stay as they were.
               JavaSDM.ensure(success);
               try
               {
                  success = false;
                  JavaSDM.ensure(player != null);
                  JavaSDM.ensure(turn != null);
                  success = false;
                  trickIter = player.iteratorOfTricks();
                  while (trickIter.hasNext())
                  {
                     try
                     {
                        trick = (Trick) trickIter.next();
                        JavaSDM.ensure(trick != null);
                        // Tricks from other turns fail this check and are not counted. Example: a
                        // player holding two tricks from turn 2 and one from turn 3 counts 1 when
                        // turn 3 is scored.
                        JavaSDM.ensure(turn.equals(trick.getTurn()));
                        numberTricks++;
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                  }
                  // Fails when the player has no tricks, or when the last trick iterated belongs
                  // to another turn. The catch ignores it, so numberTricks keeps its count,
                  // possibly 0, and scoring goes on.
                  JavaSDM.ensure(success);
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }

               /* Die Punkte aus der Vorhersage der vorigen Runde werden
                * uebernommen.
                */
               try
               {
                  success = false;
                  JavaSDM.ensure(forecast != null);
                  JavaSDM.ensure(game != null);
                  JavaSDM.ensure(player != null);
                  JavaSDM.ensure(turn != null);
                  // Points are carried forward only when the current turn belongs to this player's
                  // game; otherwise this block is skipped.
                  JavaSDM.ensure(game.equals(turn.getWizardGame()));
                  success = false;
                  prevForecastIter = player.iteratorOfForecasts();
                  while (!success && prevForecastIter.hasNext())
                  {
                     try
                     {
                        prevForecast = (Forecast) prevForecastIter.next();
                        JavaSDM.ensure(prevForecast != null);
                        // Looks for a different forecast of the same player whose turn is in this
                        // game, is not the current turn, and has a number one below the current
                        // one.
                        JavaSDM.ensure(!prevForecast.equals(forecast));
                        success = false;
                        prevTurnIter = game.iteratorOfTurns();
                        while (!success && prevTurnIter.hasNext())
                        {
                           try
                           {
                              prevTurn = (Turn) prevTurnIter.next();
                              JavaSDM.ensure(prevTurn != null);
                              JavaSDM.ensure(!turn.equals(prevTurn));
                              JavaSDM.ensure(prevTurn.equals(prevForecast.getTurn()));
                              JavaSDM.ensure(prevTurn.getNumber() == turn.getNumber() - 1);
                              success = true;
                           }
                           catch (JavaSDMException e)
                           {
                              success = false;
                           }
                        }
                        JavaSDM.ensure(success);
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                  }
                  JavaSDM.ensure(success);
                  // Carries the running total forward: the new forecast starts from the previous
                  // turn's points before this turn's result is added. In turn 1, or when no such
                  // forecast exists, this step is skipped and the forecast keeps whatever points
                  // it already had.
                  forecast.setPoints(prevForecast.getPoints());
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }
               // A correct forecast earns 20 plus 10 per trick: a forecast of 2, with 2 won and 30
               // points before, gives 70. A miss costs 10 per trick of difference: a forecast of
               // 3, with 1 won and 30 before, gives 10. Totals can fall below zero: from 0, a miss
               // by 2 gives -20.
               if (numberTricks == forecast.getTrickcount())
               {
                  try
                  {
                     success = false;
                     JavaSDM.ensure(forecast != null);
                     forecast.setPoints(forecast.getPoints() + 20 + numberTricks * 10);
                     success = true;
                  }
                  catch (JavaSDMException e)
                  {
                     success = false;
                  }
               }
               else
               {
                  try
                  {
                     success = false;
                     JavaSDM.ensure(forecast != null);
                     forecast.setPoints(forecast.getPoints() - Math.abs(forecast.getTrickcount() - numberTricks) * 10);
                     success = true;
                  }
                  catch (JavaSDMException e)
                  {
                     success = false;
                  }
               }
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
         }
         // Reflects only the last player. Nothing reads it, so the dealer switch and the card
         // return below run even when some players were not scored.
         JavaSDM.ensure(success);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      /* Nach der Punktevergabe wechselt der Geber und die Karten der
       * Runde kommen zurueck auf den geschlossenen Stapel.
       */
      try
      {
         success = false;
         JavaSDM.ensure(game != null);
         // Reached only after the opening checks passed. The cards go back to the closed stack
         // after scoring, so the trick counts above still see every trick of the turn.
         game.switchDealer();
         this.returnCardsToClosedStack(turn);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      // Returns the scored turn once the opening checks have passed, even if some players were
      // skipped.
      return turn;
   }


   /**
    * Returns a read-only view, or an empty set before the first forecast is added; changes must go
    * through addToForecasts and removeFromForecasts.
    */
   @Property(name = PROPERTY_FORECASTS)
   public Set<? extends Forecast> getForecasts()
   {
      return forecasts == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(forecasts);
   }


   /**
    * Follows the same lazy creation and back-link rule as addToCards: a forecast's player link is
    * set only when the forecast is newly added.
    */
   @Property(name = PROPERTY_FORECASTS)
   public boolean addToForecasts(Forecast value)
   {
      boolean changed = false;
      if (value != null)
      {
         if (forecasts == null)
         {
            forecasts = new FPropHashSet<Forecast>(this, PROPERTY_FORECASTS);
         }
         changed = forecasts.add(value);
         if (changed)
         {
            value.setPlayer(this);
         }
      }
      return changed;
   }


   @Property(name = PROPERTY_FORECASTS)
   public Player withForecasts(Forecast value)
   {
      addToForecasts(value);
      return this;
   }


   public Player withoutForecasts(Forecast value)
   {
      removeFromForecasts(value);
      return this;
   }


   /**
    * Removes the forecast and clears its player link. Returns false for null, for a set that was
    * never created and for a forecast not held.
    */
   public boolean removeFromForecasts(Forecast value)
   {
      boolean changed = false;
      if (forecasts != null && value != null)
      {
         changed = forecasts.remove(value);
         if (changed)
         {
            value.setPlayer(null);
         }
      }
      return changed;
   }


   /**
    * Detaches each forecast through removeFromForecasts, so each forecast also loses its player
    * link.
    */
   @Property(name = PROPERTY_FORECASTS)
   public void removeAllFromForecasts()
   {
      Iterator<? extends Forecast> iter = iteratorOfForecasts();
      while (iter.hasNext())
      {
         Forecast tmpValue = iter.next();
         removeFromForecasts(tmpValue);
      }
   }


   @Property(name = PROPERTY_FORECASTS)
   public boolean hasInForecasts(Forecast value)
   {
      if (forecasts != null)
      {
         if (value != null) { return forecasts.contains(value); }
      }
      return false;
   }


   @Property(name = PROPERTY_FORECASTS)
   public Iterator<? extends Forecast> iteratorOfForecasts()
   {
      // Returns an empty iterator before the first add; evaluateTurn relies on this when it
      // searches a player who has never forecast.
      return forecasts == null ? FEmptyIterator.<Forecast> get() : forecasts.iterator();
   }


   @Property(name = PROPERTY_FORECASTS)
   public int sizeOfForecasts()
   {
      return forecasts == null ? 0 : forecasts.size();
   }


   /**
    * The dealer draws the top card of the closed stack as the current turn's trump. Does nothing
    * unless this player is the dealer and the game, closed stack and current turn all exist.
    */
   public void identifyTrump()
   {
      boolean success = false;
      Stack cStack = null;
      Turn currentTurn = null;
      WizardGame game = null;
      Card trump = null;
      Object tmpObject = null;
      Mage mageTrump = null;
      try
      {
         success = false;
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         cStack = game.getClosedStack();
         JavaSDM.ensure(cStack != null);
         currentTurn = game.getCurrentTurn();
         JavaSDM.ensure(currentTurn != null);
         JavaSDM.ensure(this.isDealer());
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         return;
      }
      try
      {
         success = false;
         JavaSDM.ensure(currentTurn != null);
         // The drawn card leaves the closed stack; returnCardsToClosedStack puts it back when the
         // turn is evaluated.
         trump = cStack.popCard();
         currentTurn.setTrump(trump);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         return;
      }

      /* Wird ein "Mage" Objekt der Trumpf, bekommt es die Farbe rot. */
      try
      {
         success = false;
         JavaSDM.ensure(currentTurn != null);
         tmpObject = currentTurn.getTrump();
         // Any card that is not a Mage fails here and keeps the colour it was drawn with.
         JavaSDM.ensure(tmpObject instanceof Mage);
         mageTrump = (Mage) tmpObject;
         // Giving the Mage trump a colour lets the trump-colour rules in evaluateTrick apply, so
         // red cards count as trump for this turn.
         mageTrump.setColor("red");
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
   }


   /**
    * Compares old and new names through JavaSDM.stringEquals and fires only on a change.
    */
   @Property(name = PROPERTY_NAME)
   public void setName(String value)
   {
      if (!(JavaSDM.stringEquals(name, value)))
      {
         String oldValue = this.name;
         this.name = value;
         getPropertyChangeSupport().firePropertyChange(PROPERTY_NAME, oldValue, value);
      }
   }


   public Player withName(String value)
   {
      setName(value);
      return this;
   }


   @Property(name = PROPERTY_NAME)
   public String getName()
   {
      return name;
   }


   /**
    * Links this player and value as neighbours and unlinks each of them from its former partner;
    * returns true only when next changed. Example: if A's next is C, then A.setNext(B) clears A's
    * next, makes C drop its previous link, sets A's next to B and B's previous to A; B's former
    * previous player, if any, loses its next link. Each nested call back finds its field already
    * matching and returns false.
    */
   @Property(name = PROPERTY_NEXT)
   public boolean setNext(Player value)
   {
      boolean changed = false;
      if (next != value)
      {
         Player oldValue = next;
         if (next != null)
         {
            // Cleared before oldValue.setPrevious runs, so that call's own call back to
            // setNext(null) returns at once.
            next = null;
            oldValue.setPrevious(null);
         }
         next = value;
         if (value != null)
         {
            value.setPrevious(this);
         }
         getPropertyChangeSupport().firePropertyChange(PROPERTY_NEXT, oldValue, value);
         changed = true;
      }
      return changed;
   }


   @Property(name = PROPERTY_NEXT)
   public Player withNext(Player value)
   {
      setNext(value);
      return this;
   }


   public Player getNext()
   {
      return next;
   }


   /**
    * Puts one of this player's cards on the open stack if the colour rule allows it, and returns
    * whether the card was placed. Returns false when the card is null, belongs to someone else or
    * is already on the open stack; when the game, the current turn or the open stack is missing;
    * or when the player has to follow the lead colour but picked another. The rules are checked in
    * this order: an empty open stack, then a Mage or Fool, then the colour of the first open card
    * that is not a Fool.
    */
   public boolean playCard(Card card)
   {
      boolean success = false;
      Turn currentTurn = null;
      Stack oStack = null;
      WizardGame game = null;
      Iterator anyCardIter = null;
      Card anyCard = null;
      Card leadCard = null;
      Iterator handCardIter = null;
      Card handCard = null;
      try
      {
         success = false;
         JavaSDM.ensure(card != null);
         JavaSDM.ensure(this.equals(card.getPlayer()));
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         currentTurn = game.getCurrentTurn();
         JavaSDM.ensure(currentTurn != null);
         oStack = game.getOpenStack();
         JavaSDM.ensure(oStack != null);
         // A card already on the open stack is rejected, so the same card cannot be played twice
         // into one trick.
         JavaSDM.ensure(!oStack.equals(card.getStack()));
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         return false;
      }

      /* Wenn es noch keine andere Karte auf dem offenen Stapel gibt, darf
       * der Spieler frei waehlen welche er spielt.
       */
      try
      {
         success = false;
         JavaSDM.ensure(card != null);
         JavaSDM.ensure(oStack != null);
         try
         {
            success = false;
            anyCardIter = oStack.iteratorOfCards();
            while (!success && anyCardIter.hasNext())
            {
               try
               {
                  anyCard = (Card) anyCardIter.next();
                  JavaSDM.ensure(anyCard != null);
                  JavaSDM.ensure(!anyCard.equals(card));
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }
            }
            JavaSDM.ensure(success);
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
         // The search succeeds when the open stack holds any card, so inverting the result lets
         // the card through only onto an empty stack; the first card of a trick is free.
         success = !success;
         JavaSDM.ensure(success);
         // When this succeeds, the method ends with true at the bottom.
         card.setStack(oStack);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         /* Ein "Narr" oder ein "Magier" darf immer gespielt werden. */
         try
         {
            success = false;
            JavaSDM.ensure(card != null);
            JavaSDM.ensure(oStack != null);
            // Reached only when the stack already holds a card; a Mage or a Fool is placed without
            // looking at the lead.
            JavaSDM.ensure((card instanceof Mage) || (card instanceof Fool));
            oStack.addToCards(card);
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
         if (!success)
         {
            try
            {
               success = false;
               JavaSDM.ensure(oStack != null);
               // The first card on the open stack is where the search for the colour to follow
               // starts.
               leadCard = oStack.getFirstOfCards();
               JavaSDM.ensure(leadCard != null);
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
            // A leading Mage, or a Mage that follows the leading Fools, frees the choice of colour
            // for every later card.
            if (!(leadCard instanceof Mage))
            {
               /* Narren werden uebersprungen, bis die erste Karte gefunden
                * ist, deren Farbe bedient werden muss.
                */
               do
               {
                  if (!(leadCard instanceof Fool))
                  {
                     try
                     {
                        success = false;
                        JavaSDM.ensure(card != null);
                        JavaSDM.ensure(oStack != null);
                        // A card matching the lead colour is placed and the method returns true.
                        JavaSDM.ensure(JavaSDM.stringCompare(card.getColor(), leadCard.getColor()) == 0);
                        oStack.addToCards(card);
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                     if (success)
                     {
                        return true;
                     }

                     /* Hat der Spieler noch eine Karte in der Farbe der
                      * ersten Karte auf der Hand, darf er keine andere
                      * Farbe spielen.
                      */
                     try
                     {
                        success = false;
                        handCardIter = this.iteratorOfCards();
                        while (!success && handCardIter.hasNext())
                        {
                           try
                           {
                              handCard = (Card) handCardIter.next();
                              JavaSDM.ensure(handCard != null);
                              // Cards already in a trick of this turn are ignored; only unplayed
                              // hand cards can force the player to follow the colour. Tricks of
                              // earlier turns do not count, as the cards are dealt again.
                              for (Iterator trickIter = handCard.iteratorOfTricks(); trickIter.hasNext();)
                              {
                                 JavaSDM.ensure(!currentTurn.equals(((Trick) trickIter.next()).getTurn()));
                              }
                              // One unplayed hand card of the lead colour is enough to refuse the
                              // play. Example: with a green lead and a red card chosen, a green
                              // card still in hand gives false.
                              JavaSDM.ensure(JavaSDM.stringCompare(handCard.getColor(), leadCard.getColor()) == 0);
                              success = true;
                           }
                           catch (JavaSDMException e)
                           {
                              success = false;
                           }
                        }
                        JavaSDM.ensure(success);
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                     if (success)
                     {
                        // The play is refused; the card stays where it was and nothing changes.
                        return false;
                     }
                     // No unplayed card of the lead colour is in hand, so any colour may be
                     // played; the loop ends and the card is placed below.
                     break;
                  }
                  try
                  {
                     success = false;
                     // Steps past a Fool to the next open card. A null at the end of the stack
                     // ends the loop.
                     leadCard = oStack.getNextOfCards(leadCard);
                     success = true;
                  }
                  catch (JavaSDMException e)
                  {
                     success = false;
                  }
               }
               while (leadCard != null && !(leadCard instanceof Mage));
            }
            // Reached when every open card is a Fool (leadCard ends as null), a Mage leads or follows
            // the leading Fools, or a lead colour could not be followed; the card is placed without
            // further checks.
            try
            {
               success = false;
               JavaSDM.ensure(card != null);
               JavaSDM.ensure(oStack != null);
               card.setStack(oStack);
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
            return true;
         }
      }
      // Reached after a free first card or after a Mage or Fool was placed.
      return true;
   }


   /**
    * Mirror image of setNext. The same clear-first order keeps the two calls from recursing, so
    * either side may be called to link two players.
    */
   @Property(name = PROPERTY_PREVIOUS)
   public boolean setPrevious(Player value)
   {
      boolean changed = false;
      if (previous != value)
      {
         Player oldValue = previous;
         if (previous != null)
         {
            previous = null;
            oldValue.setNext(null);
         }
         previous = value;
         if (value != null)
         {
            value.setNext(this);
         }
         getPropertyChangeSupport().firePropertyChange(PROPERTY_PREVIOUS, oldValue, value);
         changed = true;
      }
      return changed;
   }


   @Property(name = PROPERTY_PREVIOUS)
   public Player withPrevious(Player value)
   {
      setPrevious(value);
      return this;
   }


   public Player getPrevious()
   {
      return previous;
   }


   /**
    * Puts the given turn's trump, and every card of every trick of that turn, back on the closed
    * stack, and takes the red colour off a Mage trump. It works from the turn passed in and checks
    * neither flag, so any player can run it. Without a trump, a game or a closed stack, the trick
    * cards are not moved.
    */
   public void returnCardsToClosedStack(Turn turn)
   {
      boolean success = false;
      Card trump = null;
      Stack closedStack = null;
      WizardGame game = null;
      Iterator trickCardIter = null;
      Card card = null;
      Iterator turnTrickIter = null;
      Trick trick = null;
      try
      {
         success = false;
         JavaSDM.ensure(turn != null);
         trump = turn.getTrump();
         JavaSDM.ensure(trump != null);
         game = turn.getWizardGame();
         JavaSDM.ensure(game != null);
         closedStack = game.getClosedStack();
         JavaSDM.ensure(closedStack != null);

         /* Der Trumpf des Zuges wird auf den geschlossenen Stapel
          * platziert.
          */
         trump.setStack(closedStack);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      // A Mage is red only for the turn in which it is trump; back on the closed stack it loses
      // the colour again.
      try
      {
         success = false;
         JavaSDM.ensure(trump instanceof Mage);
         // Any other card fails the check above, and its colour stays as it is.
         trump.setColor(null);
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }

      /* Jede Karte aus jedem Stich des aktuellen Zuges wird erneut auf
       * den geschlossenen Stapel gelegt.
       */
      try
      {
         success = false;
         JavaSDM.ensure(turn != null);
         success = false;
         turnTrickIter = turn.iteratorOfTricks();
         while (turnTrickIter.hasNext())
         {
            try
            {
               trick = (Trick) turnTrickIter.next();
               JavaSDM.ensure(trick != null);
               try
               {
                  success = false;
                  JavaSDM.ensure(closedStack != null);
                  JavaSDM.ensure(trick != null);
                  success = false;
                  trickCardIter = trick.iteratorOfCards();
                  while (trickCardIter.hasNext())
                  {
                     try
                     {
                        card = (Card) trickCardIter.next();
                        JavaSDM.ensure(card != null);
                        // Any player link still on these cards is cleared by dealCards, which
                        // detaches every held card before the next deal.
                        closedStack.addToCards(card);
                        success = true;
                     }
                     catch (JavaSDMException e)
                     {
                        success = false;
                     }
                  }
                  JavaSDM.ensure(success);
                  success = true;
               }
               catch (JavaSDMException e)
               {
                  success = false;
               }
               // A trick with no cards makes the inner check throw. That catch absorbs it and the
               // loop continues with the next trick.
               success = true;
            }
            catch (JavaSDMException e)
            {
               success = false;
            }
         }
         JavaSDM.ensure(success);
         success = true;
         return;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
   }


   /**
    * Mixes the closed stack with 200 random reordering steps. Only the dealer may run it, and it
    * needs a game with a closed stack; dealCards calls it before dealing.
    */
   public void shuffleCards()
   {
      boolean success = false;
      Stack closedStack = null;
      WizardGame game = null;
      int i = 0;
      Card card = null;
      Card otherCard = null;
      try
      {
         success = false;
         game = this.getWizardGame();
         JavaSDM.ensure(game != null);
         closedStack = game.getClosedStack();
         JavaSDM.ensure(closedStack != null);
         JavaSDM.ensure(this.isDealer());
         i = 0;
         success = true;
      }
      catch (JavaSDMException e)
      {
         success = false;
      }
      if (!success)
      {
         return;
      }
      while (i < 200)
      {
         try
         {
            success = false;
            // Each step draws two indices from 0 to 59 with fresh Random objects, adds the first
            // card to the stack again and places the second after it through addAfterOfCards. The
            // two draws may pick the same card.
            JavaSDM.ensure(closedStack != null);

            /* Zwei zufaellig gewaehlte Karten werden im Stapel neu
             * einsortiert.
             */
            card = closedStack.getFromCards(new Random().nextInt(60));
            otherCard = closedStack.getFromCards(new Random().nextInt(60));
            closedStack.addToCards(card);
            closedStack.addAfterOfCards(card, otherCard);
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
         try
         {
            success = false;
            // The counter rises even when a step failed, so the loop ends after 200 passes.
            i++;
            success = true;
         }
         catch (JavaSDMException e)
         {
            success = false;
         }
      }
   }


   @Property(name = PROPERTY_TRICKS)
   public Set<? extends Trick> getTricks()
   {
      // Returns a read-only view, or an empty set while no trick has been won.
      return tricks == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(tricks);
   }


   /**
    * Same lazy creation and back-link rule as addToCards. evaluateTrick uses it to hand a finished
    * trick to its winner, which also sets the trick's player link.
    */
   @Property(name = PROPERTY_TRICKS)
   public boolean addToTricks(Trick value)
   {
      boolean changed = false;
      if (value != null)
      {
         if (tricks == null)
         {
            tricks = new FPropHashSet<Trick>(this, PROPERTY_TRICKS);
         }
         changed = tricks.add(value);
         if (changed)
         {
            value.setPlayer(this);
         }
      }
      return changed;
   }


   @Property(name = PROPERTY_TRICKS)
   public Player withTricks(Trick value)
   {
      addToTricks(value);
      return this;
   }


   public Player withoutTricks(Trick value)
   {
      removeFromTricks(value);
      return this;
   }


   /**
    * Removes the trick and clears its player link. Returns false for null, for a set that was
    * never created and for a trick not held.
    */
   public boolean removeFromTricks(Trick value)
   {
      boolean changed = false;
      if (tricks != null && value != null)
      {
         changed = tricks.remove(value);
         if (changed)
         {
            value.setPlayer(null);
         }
      }
      return changed;
   }


   /**
    * Detaches each trick through removeFromTricks, so each trick also loses its player link.
    */
   @Property(name = PROPERTY_TRICKS)
   public void removeAllFromTricks()
   {
      Iterator<? extends Trick> iter = iteratorOfTricks();
      while (iter.hasNext())
      {
         Trick tmpValue = iter.next();
         removeFromTricks(tmpValue);
      }
   }


   @Property(name = PROPERTY_TRICKS)
   public boolean hasInTricks(Trick value)
   {
      if (tricks != null)
      {
         if (value != null) { return tricks.contains(value); }
      }
      return false;
   }


   @Property(name = PROPERTY_TRICKS)
   public Iterator<? extends Trick> iteratorOfTricks()
   {
      // Returns an empty iterator while no trick is held; evaluateTurn then counts 0 tricks for
      // the player.
      return tricks == null ? FEmptyIterator.<Trick> get() : tricks.iterator();
   }


   @Property(name = PROPERTY_TRICKS)
   public int sizeOfTricks()
   {
      return tricks == null ? 0 : tricks.size();
   }


   /**
    * Moves the player out of the old game's players and into the new game's. The field is cleared
    * before the old game is told, so a call back from that game's removal finds null and stops;
    * returns true only on a change.
    */
   @Property(name = PROPERTY_WIZARD_GAME)
   public boolean setWizardGame(WizardGame value)
   {
      boolean changed = false;
      if (wizardGame != value)
      {
         WizardGame oldValue = wizardGame;
         if (wizardGame != null)
         {
            wizardGame = null;
            oldValue.removeFromPlayers(this);
         }
         wizardGame = value;
         if (value != null)
         {
            value.addToPlayers(this);
         }
         getPropertyChangeSupport().firePropertyChange(PROPERTY_WIZARD_GAME, oldValue, value);
         changed = true;
      }
      return changed;
   }


   @Property(name = PROPERTY_WIZARD_GAME)
   public Player withWizardGame(WizardGame value)
   {
      setWizardGame(value);
      return this;
   }


   public WizardGame getWizardGame()
   {
      return wizardGame;
   }

   /**
    * Cuts every link this player holds, each through the method that also updates the partner's
    * side and fires an event. Clearing next and previous leaves the former neighbours unlinked
    * from each other; they are not joined around the removed player.
    */
   public void removeYou() {
      removeAllFromCards();
      setCurrentPlayerRev(null);
      removeAllFromForecasts();
      setNext(null);
      setPrevious(null);
      removeAllFromTricks();
      setWizardGame(null);
   }

}
