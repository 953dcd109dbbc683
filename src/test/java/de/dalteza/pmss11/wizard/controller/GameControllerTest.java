/*
 * Plays turn 1 of a three-player game through the game screen's widgets, then reads the points
 * table. The same scores are worked out from each player's tricks and compared with the table. The
 * start screen is run first through StartGameControllerTest's helper, so the players are already
 * seated and dealt.
 */
package de.dalteza.pmss11.wizard.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalteza.pmss11.wizard.Player;
import de.dalteza.pmss11.wizard.WizardGame;
import de.dalteza.pmss11.wizard.gui.WizardGameScreen;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

class GameControllerTest {

	@Test
	void clicksPlayTheFirstTurnAndTheTableScoresIt() {
		WizardGame wizard = StartGameControllerTest.runStartScreen(new String[] { "Ann", "Bob", "Cid" }, true);
		WizardGameScreen screen = new WizardGameScreen();
		GameController controller = new GameController(wizard, screen);
		List<String[]> rows = new ArrayList<String[]>();
		List<Integer> handSizes = new ArrayList<Integer>();
		// The runnable is queued and runs only once start() is pumping the event loop. Without it,
		// nothing would drive the screen.
		Display.getDefault().asyncExec(() -> {
			for (int click = 0; click < 3; click++) {
				Control[] hand = screen.getPlayerCardsPane().getChildren();
				handSizes.add(hand.length);
				// Each player holds one card in turn 1, so clicking the first card plays that
				// player's only card.
				hand[0].notifyListeners(SWT.Selection, new Event());
			}
			handSizes.add(screen.getPlayerCardsPane().getChildren().length);
			for (TableItem item : screen.getPointsTableViewer().getTable().getItems()) {
				String[] row = new String[7];
				for (int column = 0; column < row.length; column++) {
					row[column] = item.getText(column);
				}
				rows.add(row);
			}
			// start() returns only after this call, so every assertion below sees what the
			// runnable recorded.
			controller.stop();
		});
		controller.start();

		// The hand shrinks to one card for each of the three plays, then shows two cards once turn
		// 2 is dealt.
		assertEquals(List.of(1, 1, 1, 2), handSizes);
		assertTrue(screen.getWizardShell().isDisposed());
		assertEquals(2, wizard.getCurrentTurn().getNumber());
		// The player on turn in turn 2 sits after Ann, so Ann is the dealer now. The dealer role
		// has passed from Cid to Ann.
		Player ann = wizard.getCurrentPlayer().getPrevious();
		assertEquals("Ann", ann.getName());
		assertTrue(ann.isDealer());
		// Columns are the turn number, then a points and forecast pair for each seat in order from
		// Ann. Only the points cells depend on who won the trick.
		String[] expected = new String[] { "1", null, "1", null, "1", null, "1" };
		Player seat = ann;
		for (int i = 0; i < 3; i++, seat = seat.getNext()) {
			assertEquals(2, seat.sizeOfCards());
			// In turn 1 every forecast is one trick: the trick's winner gains 30, the others lose 10.
			expected[1 + 2 * i] = (seat.sizeOfTricks() == 1) ? "30" : "-10";
		}
		assertEquals(2, rows.size());
		assertArrayEquals(expected, rows.get(0));
		assertEquals("2", rows.get(1)[0]);
		// Turn 2's row shows only forecasts so far, and each one is 1 or 2 for a two-card hand.
		for (int column = 2; column < 7; column += 2) {
			assertTrue(List.of("1", "2").contains(rows.get(1)[column]));
		}
	}
}
