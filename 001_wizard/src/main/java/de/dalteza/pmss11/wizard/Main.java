package de.dalteza.pmss11.wizard;

import de.dalteza.pmss11.wizard.controller.StartGameController;
import de.dalteza.pmss11.wizard.gui.WizardStartScreen;

/**
 * Starts the program with the start screen.
 */
public class Main {

	public static void main(String[] args) {
		WizardGame wizard = new WizardGame();
		new StartGameController(wizard, new WizardStartScreen()).start();
	}
}
