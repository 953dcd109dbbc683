package de.dalteza.pmss11.wizard;

import de.dalteza.pmss11.wizard.controller.GameController;
import de.dalteza.pmss11.wizard.controller.StartGameController;
import de.dalteza.pmss11.wizard.gui.WizardGameScreen;
import de.dalteza.pmss11.wizard.gui.WizardStartScreen;

/**
 * Starts the program with the start screen, then plays the game on the game screen once at least
 * two players are seated; the dealer deals to no fewer.
 */
public class Main {

	public static void main(String[] args) {
		WizardGame wizard = new WizardGame();
		new StartGameController(wizard, new WizardStartScreen()).start();
		if (wizard.sizeOfPlayers() > 1) {
			new GameController(wizard, new WizardGameScreen()).start();
		}
	}
}
