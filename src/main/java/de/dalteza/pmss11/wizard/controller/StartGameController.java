package de.dalteza.pmss11.wizard.controller;

import de.dalteza.pmss11.wizard.Card;
import de.dalteza.pmss11.wizard.Fool;
import de.dalteza.pmss11.wizard.Mage;
import de.dalteza.pmss11.wizard.Player;
import de.dalteza.pmss11.wizard.Stack;
import de.dalteza.pmss11.wizard.WizardGame;
import de.dalteza.pmss11.wizard.gui.WizardStartScreen;

import java.beans.PropertyChangeEvent;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * The Start Game Controller. It handles the logic on how the start game has to run.
 * 
 * @see AbstractController
 */
public class StartGameController extends AbstractController {

	/** The wizard. */
	private final WizardGame wizard;
	
	/** The start screen. */
	private WizardStartScreen startScreen;

	/**
	 * Instantiates a new start game controller.
	 *
	 * @param wizard the wizard
	 * @param startScreen the start screen
	 */
	public StartGameController(WizardGame wizard, WizardStartScreen startScreen) {
		this.wizard = wizard;
		this.startScreen = startScreen;
	}

	/* (non-Javadoc)
	 * @see de.dalteza.pmss11.wizard.controller.AbstractController#start()
	 */
	@Override
	public void start() {
		// The event loop below must run on the thread that owns this display.
		Display display = Display.getDefault();

		// createContents must run first; until then getStartGameShell returns null.
		startScreen.createContents();
		startScreen.getStartGameShell().open();
		startScreen.getStartGameShell().layout();
		super.start();

		// This blocks start() until the shell is disposed, for example by stop(). The caller
		// continues only after the start screen closes.
		while (!startScreen.getStartGameShell().isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.dalteza.pmss11.wizard.controller.AbstractController#stop()
	 */
	@Override
	public void stop() {
		super.stop();
		// Listeners are removed before the shell is disposed, and disposing the shell ends the
		// loop in start().
		startScreen.getStartGameShell().dispose();
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void registerListeners() {
		startScreen.getStartButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setUpGame();
				stop();
			}
		});
		startScreen.getExitButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stop();
			}
		});
	}

	/**
	 * Seats a player for each filled name field in a ring, the first as apprentice and the last as
	 * dealer, and gives the game the 60 cards on its closed stack and an empty open stack.
	 */
	private void setUpGame() {
		Player first = null;
		Player last = null;
		for (Text nameText : new Text[] { startScreen.getPlayer1Text(), startScreen.getPlayer2Text(),
				startScreen.getPlayer3Text(), startScreen.getPlayer4Text(), startScreen.getPlayer5Text(),
				startScreen.getPlayer6Text() }) {
			if (!nameText.getText().isEmpty()) {
				Player player = new Player();
				player.setName(nameText.getText());
				player.setWizardGame(wizard);
				if (first == null) {
					first = player;
				} else {
					last.setNext(player);
				}
				last = player;
			}
		}
		if (first != null) {
			last.setNext(first);
			first.setApprentice(true);
			last.setDealer(true);
		}

		Stack closedStack = new Stack();
		for (String color : new String[] { "red", "blue", "green", "yellow" }) {
			for (int value = 1; value <= 13; value++) {
				Card card = new Card();
				card.setColor(color);
				card.setValue(value);
				closedStack.addToCards(card);
			}
		}
		for (int value = 1; value <= 4; value++) {
			Card mage = new Mage();
			mage.setValue(value);
			closedStack.addToCards(mage);
			Card fool = new Fool();
			fool.setValue(value);
			closedStack.addToCards(fool);
		}
		wizard.setClosedStack(closedStack);
		wizard.setOpenStack(new Stack());
	}

}
