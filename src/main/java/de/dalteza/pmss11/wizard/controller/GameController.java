package de.dalteza.pmss11.wizard.controller;

import de.dalteza.pmss11.wizard.Card;
import de.dalteza.pmss11.wizard.Forecast;
import de.dalteza.pmss11.wizard.Player;
import de.dalteza.pmss11.wizard.Stack;
import de.dalteza.pmss11.wizard.Trick;
import de.dalteza.pmss11.wizard.Turn;
import de.dalteza.pmss11.wizard.WizardGame;
import de.dalteza.pmss11.wizard.gui.WizardGameScreen;
import de.dalteza.pmss11.wizard.util.ImageUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The Game Controller. It deals and plays the game on the game screen: the players take turns at
 * one screen, each clicking a card of their own hand.
 * 
 * @see AbstractController
 */
public class GameController extends AbstractController {

	/** The wizard. */
	private final WizardGame wizard;

	/** The game screen. */
	private WizardGameScreen gameScreen;

	/**
	 * Instantiates a new game controller.
	 *
	 * @param wizard the wizard, with its players, stacks and dealer set up
	 * @param gameScreen the game screen
	 */
	public GameController(WizardGame wizard, WizardGameScreen gameScreen) {
		this.wizard = wizard;
		this.gameScreen = gameScreen;
	}

	/* (non-Javadoc)
	 * @see de.dalteza.pmss11.wizard.controller.AbstractController#start()
	 */
	@Override
	public void start() {
		Display display = Display.getDefault();

		gameScreen.createContents();
		gameScreen.getWizardShell().open();
		gameScreen.getWizardShell().layout();
		super.start();
		beginTurn();

		// Blocks until the game window is closed.
		while (!gameScreen.getWizardShell().isDisposed()) {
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
		gameScreen.getWizardShell().dispose();
	}

	/**
	 * A new turn, numbered one more than the last, is dealt; every player forecasts, and the player
	 * after the dealer leads.
	 */
	private void beginTurn() {
		Turn lastTurn = wizard.getCurrentTurn();
		Turn turn = new Turn();
		turn.setNumber((lastTurn == null) ? 1 : lastTurn.getNumber() + 1);
		turn.setWizardGame(wizard);
		wizard.setCurrentTurn(turn);
		// Forecasts and tricks join the turn after their player hears of them.
		listenTo(turn);
		Player dealer = findPlayer(true);
		dealer.dealCards();
		dealer.identifyTrump();
		for (Iterator<? extends Player> iter = wizard.iteratorOfPlayers(); iter.hasNext();) {
			iter.next().doForecast();
		}
		wizard.setCurrentPlayer(dealer.getNext());
	}

	/**
	 * The current player plays the card. Once every player has played, the trick is evaluated and
	 * its winner leads; once the turn's tricks are all played, the turn is evaluated and the next
	 * one begins, until the cards do not suffice for another turn.
	 */
	private void playCard(Card card) {
		Player player = wizard.getCurrentPlayer();
		if (!player.playCard(card)) {
			return;
		}
		wizard.setCurrentPlayer(player.getNext());
		if (wizard.getOpenStack().sizeOfCards() < wizard.sizeOfPlayers()) {
			return;
		}
		Player apprentice = findPlayer(false);
		wizard.setCurrentPlayer(apprentice.evaluateTrick());
		Turn turn = wizard.getCurrentTurn();
		if (turn.sizeOfTricks() == turn.getNumber()) {
			apprentice.evaluateTurn();
			if (turn.getNumber() < 60 / wizard.sizeOfPlayers()) {
				beginTurn();
			}
		}
	}

	/**
	 * The dealer, or else the apprentice.
	 */
	private Player findPlayer(boolean dealer) {
		for (Iterator<? extends Player> iter = wizard.iteratorOfPlayers(); iter.hasNext();) {
			Player player = iter.next();
			if (dealer ? player.isDealer() : player.isApprentice()) {
				return player;
			}
		}
		return null;
	}

	private static Forecast findForecast(Player player, Turn turn) {
		if (turn != null) {
			for (Iterator<? extends Forecast> iter = turn.iteratorOfForecasts(); iter.hasNext();) {
				Forecast forecast = iter.next();
				if (forecast.getPlayer() == player) {
					return forecast;
				}
			}
		}
		return null;
	}

	/**
	 * A played card keeps its player, so a card is still in hand only while it lies on no stack and
	 * in no trick of this turn.
	 */
	private static boolean isInHand(Card card, Turn turn) {
		if (card.getStack() != null) {
			return false;
		}
		for (Iterator<? extends Trick> iter = card.iteratorOfTricks(); iter.hasNext();) {
			if (iter.next().getTurn() == turn) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void refreshUI() {
		Player player = wizard.getCurrentPlayer();
		Turn turn = wizard.getCurrentTurn();

		Forecast forecast = findForecast(player, turn);
		int tricks = 0;
		if (player != null) {
			for (Iterator<? extends Trick> iter = player.iteratorOfTricks(); iter.hasNext();) {
				if (iter.next().getTurn() == turn) {
					tricks++;
				}
			}
		}
		gameScreen.getTurnNameLabel().setText((player == null) ? "" : player.getName());
		gameScreen.getForecastValueLabel().setText((forecast == null) ? "" : String.valueOf(forecast.getTrickcount()));
		gameScreen.getCurrentTricksValueLabel().setText((player == null) ? "" : String.valueOf(tricks));

		Card trump = (turn == null) ? null : turn.getTrump();
		gameScreen.getTrumpLabel().setImage(ImageUtils.getImage(trump));
		gameScreen.getTrumpColorLabel().setText((trump == null || trump.getColor() == null) ? "" : trump.getColor());

		Stack openStack = wizard.getOpenStack();
		Label[] cardLabels = { gameScreen.getCard1Label(), gameScreen.getCard2Label(), gameScreen.getCard3Label() };
		for (int i = 0; i < cardLabels.length; i++) {
			cardLabels[i].setImage(ImageUtils.getImage((i < openStack.sizeOfCards()) ? openStack.getFromCards(i) : null));
		}

		refreshHand(player, turn);
		refreshPointsTable();
	}

	/**
	 * One button for each card that the player still holds in this turn; a click plays it.
	 */
	private void refreshHand(Player player, Turn turn) {
		Composite playerCardsPane = gameScreen.getPlayerCardsPane();
		for (Control control : playerCardsPane.getChildren()) {
			control.dispose();
		}
		if (player != null) {
			for (Iterator<? extends Card> iter = player.iteratorOfCards(); iter.hasNext();) {
				Card card = iter.next();
				if (isInHand(card, turn)) {
					Button cardButton = new Button(playerCardsPane, SWT.PUSH);
					cardButton.setImage(ImageUtils.getImage(card));
					cardButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							playCard(card);
						}
					});
				}
			}
		}
		playerCardsPane.layout();
	}

	/**
	 * A row for each turn: its number, then the points and forecast of each of the first three
	 * players.
	 */
	private void refreshPointsTable() {
		// The first three players in seating order, from the apprentice on, each with two columns.
		List<Player> seats = new ArrayList<Player>();
		for (Player seat = findPlayer(false); seat != null && seats.size() < 3
				&& !seats.contains(seat); seat = seat.getNext()) {
			seats.add(seat);
		}
		Table table = gameScreen.getPointsTableViewer().getTable();
		for (int i = 0; i < seats.size(); i++) {
			table.getColumn(1 + 2 * i).setText(seats.get(i).getName());
			table.getColumn(2 + 2 * i).setText(seats.get(i).getName());
		}
		List<Turn> turns = new ArrayList<Turn>();
		// Each turn is put before the first one with a higher number.
		for (Iterator<? extends Turn> iter = wizard.iteratorOfTurns(); iter.hasNext();) {
			Turn turn = iter.next();
			int index = 0;
			while (index < turns.size() && turns.get(index).getNumber() < turn.getNumber()) {
				index++;
			}
			turns.add(index, turn);
		}
		table.removeAll();
		for (Turn row : turns) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, String.valueOf(row.getNumber()));
			for (int i = 0; i < seats.size(); i++) {
				Forecast seatForecast = findForecast(seats.get(i), row);
				if (seatForecast != null) {
					item.setText(1 + 2 * i, String.valueOf(seatForecast.getPoints()));
					item.setText(2 + 2 * i, String.valueOf(seatForecast.getTrickcount()));
				}
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		refreshUI();
	}

	@Override
	public void registerListeners() {
		listenTo(wizard);
		listenTo(wizard.getOpenStack());
		for (Iterator<? extends Player> iter = wizard.iteratorOfPlayers(); iter.hasNext();) {
			listenTo(iter.next());
		}
	}

}
