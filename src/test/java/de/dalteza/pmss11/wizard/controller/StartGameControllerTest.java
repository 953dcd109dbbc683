/*
 * Drives the start screen the way a user would, by typing names and pressing a button. The tests
 * then check what the game holds afterwards. runStartScreen queues the input before
 * StartGameController.start() begins its event loop, and start() returns once the start shell is
 * disposed. The first two tests check the seating and the deck, or that nobody is seated after
 * Exit. The last test runs Main and checks that a single name never opens a game screen.
 */
package de.dalteza.pmss11.wizard.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalteza.pmss11.wizard.Main;
import de.dalteza.pmss11.wizard.Player;
import de.dalteza.pmss11.wizard.WizardGame;
import de.dalteza.pmss11.wizard.gui.WizardStartScreen;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class StartGameControllerTest {

	/**
	 * Runs the start screen as the program does; once it shows, the names are typed and the button
	 * is pressed.
	 */
	static WizardGame runStartScreen(String[] names, boolean start) {
		WizardGame wizard = new WizardGame();
		WizardStartScreen screen = new WizardStartScreen();
		// The widgets are filled only when the display runs this runnable, which happens inside
		// start(). That is why the call order below matters.
		Display.getDefault().asyncExec(() -> {
			screen.getPlayer1Text().setText(names[0]);
			screen.getPlayer2Text().setText(names[1]);
			screen.getPlayer3Text().setText(names[2]);
			Button button = start ? screen.getStartButton() : screen.getExitButton();
			button.notifyListeners(SWT.Selection, new Event());
		});
		new StartGameController(wizard, screen).start();
		// Pressing either button must close the start shell. If it did not, start() would not have
		// returned.
		assertTrue(screen.getStartGameShell().isDisposed());
		return wizard;
	}

	@Test
	void startGameSeatsTheNamedPlayersAndLaysOutTheCards() {
		WizardGame wizard = runStartScreen(new String[] { "Ann", "Bob", "Cid" }, true);

		assertEquals(3, wizard.sizeOfPlayers());
		List<Player> dealers = new ArrayList<Player>();
		List<Player> apprentices = new ArrayList<Player>();
		wizard.iteratorOfPlayers().forEachRemaining(player -> {
			// Each player reaches itself again after three getNext steps, so the seats form a ring
			// of exactly three.
			assertSame(player, player.getNext().getNext().getNext());
			if (player.isDealer()) {
				dealers.add(player);
			}
			if (player.isApprentice()) {
				apprentices.add(player);
			}
		});
		assertEquals(1, dealers.size());
		assertEquals(1, apprentices.size());
		// The last name deals and the first name is the apprentice, seated right after the dealer.
		assertEquals("Cid", dealers.get(0).getName());
		assertEquals("Ann", apprentices.get(0).getName());
		assertSame(apprentices.get(0), dealers.get(0).getNext());
		// The closed stack holds the full 60-card deck after setup, and no card has been turned to
		// the open stack.
		assertEquals(60, wizard.getClosedStack().sizeOfCards());
		assertEquals(0, wizard.getOpenStack().sizeOfCards());
	}

	@Test
	void exitGameSeatsNobody() {
		WizardGame wizard = runStartScreen(new String[] { "Ann", "Bob", "Cid" }, false);

		assertEquals(0, wizard.sizeOfPlayers());
	}

	/**
	 * Walks the widget tree depth first and collects every control, so the test can find widgets
	 * by their text rather than through getters.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}

	/** A single player can't be dealt to, so the program ends without the game screen. */
	@Test
	void startGameWithOneNameOpensNoGameScreen() {
		Display display = Display.getDefault();
		display.asyncExec(() -> {
			List<Control> controls = new ArrayList<Control>();
			for (Shell shell : display.getShells()) {
				collect(shell, controls);
			}
			for (Control control : controls) {
				// Every text field is emptied except the one showing "Player 1", which leaves a
				// single player name.
				if (control instanceof Text && !((Text) control).getText().equals("Player 1")) {
					((Text) control).setText("");
				}
			}
			for (Control control : controls) {
				if (control instanceof Button && ((Button) control).getText().equals("Start Game")) {
					control.notifyListeners(SWT.Selection, new Event());
					// Stops after the first matching button so that Start Game is pressed only
					// once.
					return;
				}
			}
		});
		boolean[] gameScreenOpened = { false };
		// After three seconds, any shell still open is disposed and noted. This lets Main return
		// even if a screen stayed up.
		Runnable closeGameScreen = () -> {
			for (Shell shell : display.getShells()) {
				gameScreenOpened[0] = true;
				shell.dispose();
			}
		};
		display.timerExec(3000, closeGameScreen);

		Main.main(new String[0]);

		// A negative delay cancels the pending timer, so it cannot fire during a later test on the
		// same display.
		display.timerExec(-1, closeGameScreen);
		assertFalse(gameScreenOpened[0]);
	}
}
