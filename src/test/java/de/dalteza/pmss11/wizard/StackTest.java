/*
 * Checks that a Stack keeps its cards in order and that each card's stack link follows it. The
 * tests move, insert and pop cards, then compare getCards() against the expected order.
 */
package de.dalteza.pmss11.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StackTest {

	@Test
	void popCardTakesTheFirstCardOff() {
		Stack stack = new Stack();
		Card a = new Card();
		Card b = new Card();
		stack.addToCards(a);
		stack.addToCards(b);

		// popCard takes from the front and unlinks the card. The same call on an empty stack gives
		// null instead of failing.
		assertSame(a, stack.popCard());
		assertNull(a.getStack());
		assertEquals(List.of(b), stack.getCards());
		assertSame(b, stack.popCard());
		assertNull(stack.popCard());
	}

	@Test
	void addToCardsAtAnIndexMovesTheCardAndRefusesAnIndexPastTheEnd() {
		Stack stack = new Stack();
		Card a = new Card();
		Card b = new Card();
		Card c = new Card();
		stack.addToCards(a);
		stack.addToCards(b);
		stack.addToCards(c);

		// c moves from index 2 to index 1, so the stack still holds three cards.
		assertTrue(stack.addToCards(1, c));
		assertEquals(List.of(a, c, b), stack.getCards());

		// With a, c and b present, index 3 is refused even though a is already in the stack.
		// Nothing moves, and a keeps its stack link.
		assertFalse(stack.addToCards(3, a));
		assertEquals(List.of(a, c, b), stack.getCards());
		assertSame(stack, a.getStack());

		Card d = new Card();
		// A card not yet in the stack is refused at index 5 and is left without a stack link.
		assertFalse(stack.addToCards(5, d));
		assertNull(d.getStack());
		assertEquals(3, stack.sizeOfCards());
	}

	@Test
	void addAfterAndBeforeOfCardsPlaceTheCardNextToTheReference() {
		Stack stack = new Stack();
		Card a = new Card();
		Card b = new Card();
		Card c = new Card();
		Card d = new Card();
		for (Card card : new Card[] { a, b, c, d }) {
			stack.addToCards(card);
		}

		// The first argument is the reference card and the second is the card being placed. Here
		// a, b, c, d becomes b, c, a, d.
		assertTrue(stack.addAfterOfCards(c, a));
		assertEquals(List.of(b, c, a, d), stack.getCards());
		assertTrue(stack.addAfterOfCards(d, b));
		assertEquals(List.of(c, a, d, b), stack.getCards());
		assertTrue(stack.addBeforeOfCards(d, c));
		assertEquals(List.of(a, c, d, b), stack.getCards());
	}
}
