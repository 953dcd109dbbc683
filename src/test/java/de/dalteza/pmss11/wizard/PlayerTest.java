/*
 * Checks Player's dealing, trump choice, forecasts, card play, and trick and turn evaluation
 * against a small game rebuilt before each test. setUp seats three players in a ring with a full
 * closed stack and an empty open stack, and makes turn 1 current. Helpers make cards, hand them to
 * players, and add forecasts and tricks. Most tests put cards on the open stack directly to set up
 * a trick, call the Player method under test, and assert the resulting links, counts and points.
 */
package de.dalteza.pmss11.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerTest {

	/**
	 * Rebuilt by setUp for every test, so no test sees another test's links.
	 */
	private WizardGame game;
	private Player ann;
	private Player bob;
	private Player cid;
	private Stack closedStack;
	private Stack openStack;
	private Turn turn;

	/** Three players in a ring, Ann the apprentice, Cid the dealer, 60 cards, turn 1. */
	@BeforeEach
	void setUp() {
		game = new WizardGame();
		ann = player("Ann");
		bob = player("Bob");
		cid = player("Cid");
		ann.setNext(bob);
		bob.setNext(cid);
		cid.setNext(ann);
		ann.setApprentice(true);
		cid.setDealer(true);
		closedStack = new Stack();
		// Four colours with values 1 to 13 give 52 cards, and with 4 Mages and 4 Fools below that
		// makes 60, the count later asserts return to.
		for (String color : new String[] { "red", "blue", "green", "yellow" }) {
			for (int value = 1; value <= 13; value++) {
				closedStack.addToCards(card(new Card(), color, value));
			}
		}
		for (int value = 1; value <= 4; value++) {
			closedStack.addToCards(card(new Mage(), null, value));
			closedStack.addToCards(card(new Fool(), null, value));
		}
		game.setClosedStack(closedStack);
		openStack = new Stack();
		game.setOpenStack(openStack);
		turn = newTurn(1);
	}

	/**
	 * Joins the game only through the player side and relies on setWizardGame to link the game
	 * too.
	 */
	private Player player(String name) {
		Player player = new Player();
		player.setName(name);
		player.setWizardGame(game);
		return player;
	}

	/**
	 * Each new turn also becomes the game's current turn, which the Player methods under test
	 * read.
	 */
	private Turn newTurn(int number) {
		Turn newTurn = new Turn();
		newTurn.setNumber(number);
		newTurn.setWizardGame(game);
		game.setCurrentTurn(newTurn);
		return newTurn;
	}

	private static Card card(Card card, String color, int value) {
		card.setColor(color);
		card.setValue(value);
		return card;
	}

	/**
	 * Sets only the owner; the card stays where it lies, on a stack or nowhere.
	 */
	private static Card held(Player player, Card card) {
		card.setPlayer(player);
		return card;
	}

	private Forecast forecast(Player player, Turn forecastTurn, int trickcount) {
		Forecast forecast = new Forecast();
		forecast.setTrickcount(trickcount);
		forecast.setPlayer(player);
		forecastTurn.addToForecasts(forecast);
		return forecast;
	}

	/**
	 * The trick joins the field turn, so reassign turn first when a test works in a later turn.
	 */
	private Trick trickWonBy(Player player) {
		Trick trick = new Trick();
		trick.setTurn(turn);
		player.addToTricks(trick);
		return trick;
	}

	@Test
	void dealerShufflesAndDealsTheTurnNumberToEachPlayer() {
		// Turn 3 with three players deals 3 × 3 = 9 cards, leaving 60 − 9 = 51.
		turn.setNumber(3);
		Set<Card> before = new HashSet<Card>(closedStack.getCards());

		cid.dealCards();

		for (Player player : new Player[] { ann, bob, cid }) {
			assertEquals(3, player.sizeOfCards());
		}
		assertEquals(51, closedStack.sizeOfCards());
		Set<Card> after = new HashSet<Card>(closedStack.getCards());
		after.addAll(ann.getCards());
		after.addAll(bob.getCards());
		after.addAll(cid.getCards());
		// The union check shows that the deal lost or duplicated no card.
		assertEquals(before, after);
		for (Card card : ann.getCards()) {
			assertNull(card.getStack());
		}

		// Ann is not the dealer, so her call deals nothing and the count stays 51.
		ann.dealCards();
		assertEquals(51, closedStack.sizeOfCards());
	}

	@Test
	void dealerTakesTheTopCardAsTrumpAndAMageTrumpTurnsRed() {
		Card top = closedStack.getFirstOfCards();
		// Bob is not the dealer, so no trump is set.
		bob.identifyTrump();
		assertNull(turn.getTrump());

		cid.identifyTrump();
		assertSame(top, turn.getTrump());
		assertEquals(59, closedStack.sizeOfCards());

		// A Mage put on top becomes the next turn's trump and is given the colour red.
		Card mage = card(new Mage(), null, 1);
		closedStack.addToCards(0, mage);
		newTurn(2);
		cid.identifyTrump();
		assertSame(mage, game.getCurrentTurn().getTrump());
		assertEquals("red", mage.getColor());
	}

	@Test
	void forecastJoinsPlayerAndCurrentTurn() {
		turn.setNumber(4);
		bob.doForecast();

		assertEquals(1, turn.sizeOfForecasts());
		Forecast forecast = turn.iteratorOfForecasts().next();
		assertSame(bob, forecast.getPlayer());
		assertTrue(bob.hasInForecasts(forecast));
		// The trick count is expected between 1 and the turn number, here 4.
		assertTrue(forecast.getTrickcount() >= 1 && forecast.getTrickcount() <= 4);
	}

	@Test
	void playedCardMovesToTheOpenStackAndKeepsItsPlayer() {
		Card card = held(ann, card(new Card(), "blue", 5));
		Card notHeld = held(bob, card(new Card(), "blue", 6));

		// A card held by another player is refused. A played card keeps its player but lies on the
		// open stack, so playing it again is refused.
		assertFalse(ann.playCard(notHeld));
		assertTrue(ann.playCard(card));

		assertSame(openStack, card.getStack());
		assertSame(ann, card.getPlayer());
		assertFalse(ann.playCard(card));
		assertEquals(1, openStack.sizeOfCards());
	}

	@Test
	void followTheLeadColourOrBeRefused() {
		openStack.addToCards(held(ann, card(new Card(), "red", 4)));
		Card red = held(bob, card(new Card(), "red", 2));
		Card blue = held(bob, card(new Card(), "blue", 9));
		Card green = held(cid, card(new Card(), "green", 1));

		// Red leads. Bob holds red, so his blue is refused, while Cid holds no red and may play
		// green.
		assertFalse(bob.playCard(blue));
		assertTrue(bob.playCard(red));
		assertTrue(cid.playCard(green));
		assertEquals(3, openStack.sizeOfCards());
	}

	@Test
	void aLeadColourCardFromATrickOfAnEarlierTurnMustBeFollowed() {
		// This red card ends in a trick of turn 1 but is still held by Bob, so in turn 2 it counts
		// as in hand and his blue is refused.
		Card red = held(bob, card(new Card(), "red", 2));
		openStack.addToCards(held(ann, card(new Card(), "red", 4)));
		openStack.addToCards(red);
		ann.evaluateTrick();
		newTurn(2);
		openStack.addToCards(held(ann, card(new Card(), "red", 7)));
		Card blue = held(bob, card(new Card(), "blue", 9));

		assertFalse(bob.playCard(blue));
		assertTrue(bob.playCard(red));
	}

	@Test
	void aMageTrumpIsRedOnlyForItsOwnTurn() {
		Card mage = card(new Mage(), null, 1);
		closedStack.addToCards(0, mage);
		cid.identifyTrump();
		// The Mage was made red as turn 1's trump and then returned; in turn 2 Bob holds it and
		// his blue is accepted, so the Mage is not a red card he must follow with.
		cid.returnCardsToClosedStack(turn);
		newTurn(2);
		held(bob, mage);
		openStack.addToCards(held(ann, card(new Card(), "red", 7)));
		Card blue = held(bob, card(new Card(), "blue", 9));

		assertTrue(bob.playCard(blue));
	}

	@Test
	void mageAndFoolMayAlwaysBePlayed() {
		openStack.addToCards(held(ann, card(new Card(), "red", 4)));
		held(bob, card(new Card(), "red", 2));
		held(cid, card(new Card(), "red", 3));
		Card mage = held(bob, card(new Mage(), null, 1));
		Card fool = held(cid, card(new Fool(), null, 1));

		// Bob and Cid both hold red, yet the Mage and the Fool are accepted.
		assertTrue(bob.playCard(mage));
		assertTrue(cid.playCard(fool));
		assertEquals(3, openStack.sizeOfCards());
	}

	@Test
	void aFoolLeadIsSkippedForTheColourToFollow() {
		// A leading Fool sets no colour, so Bob's green leads, and Cid, holding green, may not
		// play yellow.
		openStack.addToCards(held(ann, card(new Fool(), null, 1)));
		openStack.addToCards(held(bob, card(new Card(), "green", 4)));
		held(cid, card(new Card(), "green", 2));
		Card yellow = held(cid, card(new Card(), "yellow", 8));

		assertFalse(cid.playCard(yellow));
	}

	@Test
	void aMageAfterLeadingFoolsFreesTheChoiceOfColour() {
		openStack.addToCards(held(ann, card(new Fool(), null, 1)));
		// A Mage after the leading Fool leaves no colour to follow, so Cid's yellow is accepted
		// although he holds a Fool.
		openStack.addToCards(held(bob, card(new Mage(), null, 1)));
		held(cid, card(new Fool(), null, 2));
		Card yellow = held(cid, card(new Card(), "yellow", 9));

		assertTrue(cid.playCard(yellow));
	}

	@Test
	void apprenticeHandsTheTrickToTheHighestCardsOwner() {
		Card low = held(ann, card(new Card(), "blue", 3));
		Card high = held(bob, card(new Card(), "blue", 11));
		// No trump is set in this turn, so the off-colour green 13 loses to the blue 11 of the
		// lead colour.
		Card off = held(cid, card(new Card(), "green", 13));
		openStack.addToCards(low);
		openStack.addToCards(high);
		openStack.addToCards(off);

		// Evaluation empties the open stack and gives the winner one trick of the current turn,
		// holding all three cards with the winning card as highest.
		assertSame(bob, ann.evaluateTrick());

		assertEquals(0, openStack.sizeOfCards());
		assertEquals(1, bob.sizeOfTricks());
		Trick trick = bob.iteratorOfTricks().next();
		assertSame(turn, trick.getTurn());
		assertSame(high, trick.getHighestCard());
		Set<Card> cards = new HashSet<Card>();
		trick.iteratorOfCards().forEachRemaining(cards::add);
		assertEquals(Set.of(low, high, off), cards);
	}

	@Test
	void trickRankingRules() {
		turn.setTrump(card(new Card(), "green", 1));

		// The first Mage keeps the trick against a later Mage.
		openStack.addToCards(held(ann, card(new Card(), "blue", 3)));
		openStack.addToCards(held(bob, card(new Mage(), null, 1)));
		openStack.addToCards(held(cid, card(new Mage(), null, 2)));
		assertSame(bob, ann.evaluateTrick());

		// The trump colour beats the lead colour, and a higher lead card cannot win it back.
		openStack.addToCards(held(ann, card(new Card(), "blue", 7)));
		openStack.addToCards(held(bob, card(new Card(), "green", 2)));
		openStack.addToCards(held(cid, card(new Card(), "blue", 12)));
		assertSame(bob, ann.evaluateTrick());

		// Any card beats a Fool lead.
		openStack.addToCards(held(ann, card(new Fool(), null, 1)));
		openStack.addToCards(held(bob, card(new Fool(), null, 2)));
		openStack.addToCards(held(cid, card(new Card(), "yellow", 1)));
		assertSame(cid, ann.evaluateTrick());
	}

	@Test
	void aFoolTrumpMakesNoCardTrumpColour() {
		turn.setTrump(card(new Fool(), null, 3));
		openStack.addToCards(held(ann, card(new Card(), "blue", 3)));
		openStack.addToCards(held(bob, card(new Fool(), null, 1)));

		// A Fool trump names no colour, so the Fool played second cannot beat the blue lead.
		assertSame(ann, ann.evaluateTrick());
	}

	@Test
	void onlyTheApprenticeEvaluates() {
		openStack.addToCards(held(ann, card(new Card(), "blue", 3)));
		openStack.addToCards(held(bob, card(new Card(), "blue", 4)));
		forecast(ann, turn, 1);
		trickWonBy(ann);

		// Bob is not the apprentice, so both evaluations return null and leave the stack and the
		// dealer unchanged.
		assertNull(bob.evaluateTrick());
		assertEquals(2, openStack.sizeOfCards());
		assertNull(bob.evaluateTurn());
		assertTrue(cid.isDealer());
	}

	@Test
	void apprenticeScoresTheTurnSwitchesDealerAndReturnsCards() {
		// Taking the trump and three trick cards leaves 56; evaluation returns all four, bringing
		// the stack back to 60.
		Card trump = closedStack.popCard();
		turn.setTrump(trump);
		Forecast annForecast = forecast(ann, turn, 1);
		Forecast bobForecast = forecast(bob, turn, 1);
		Forecast cidForecast = forecast(cid, turn, 1);
		Trick trick = trickWonBy(ann);
		for (Player player : new Player[] { ann, bob, cid }) {
			Card card = held(player, closedStack.popCard());
			trick.addToCards(card);
		}
		assertEquals(56, closedStack.sizeOfCards());

		assertSame(turn, ann.evaluateTurn());

		// Ann forecast 1 and won 1: 20 + 10 × 1 = 30. Bob and Cid each forecast 1 and won 0, one
		// trick off, so −10 each.
		assertEquals(30, annForecast.getPoints());
		assertEquals(-10, bobForecast.getPoints());
		assertEquals(-10, cidForecast.getPoints());
		assertFalse(cid.isDealer());
		// The dealer flag passes from Cid to his next player, Ann.
		assertTrue(ann.isDealer());
		assertEquals(60, closedStack.sizeOfCards());
		assertSame(closedStack, trump.getStack());
	}

	@Test
	void playersWithoutAForecastAreNotScored() {
		Forecast annForecast = forecast(ann, turn, 1);
		trickWonBy(ann);

		// Bob and Cid have no forecast; evaluation still returns the turn and scores only Ann.
		assertSame(turn, ann.evaluateTurn());

		assertEquals(30, annForecast.getPoints());
		assertTrue(ann.isDealer());
	}

	@Test
	void scoringIsCarriedOnFromThePreviousTurn() {
		Turn first = turn;
		forecast(ann, first, 1).setPoints(30);
		forecast(bob, first, 1).setPoints(-10);
		forecast(cid, first, 1).setPoints(-10);
		turn = newTurn(2);
		Forecast annForecast = forecast(ann, turn, 2);
		Forecast bobForecast = forecast(bob, turn, 2);
		Forecast cidForecast = forecast(cid, turn, 1);
		trickWonBy(ann);
		trickWonBy(ann);

		ann.evaluateTurn();

		// Turn 2 adds to turn 1's points. Ann hit 2: 30 + 20 + 2 × 10. Bob forecast 2 and won 0:
		// −10 − 20. Cid forecast 1 and won 0: −10 − 10.
		assertEquals(30 + 20 + 2 * 10, annForecast.getPoints());
		assertEquals(-10 - 2 * 10, bobForecast.getPoints());
		assertEquals(-10 - 10, cidForecast.getPoints());
	}
}
