package de.dalteza.pmss11.wizard.controller;

import de.dalteza.pmss11.wizard.WizardGame;
import de.dalteza.pmss11.wizard.gui.WizardStartScreen;

import java.beans.PropertyChangeEvent;

import org.eclipse.swt.widgets.Display;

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
	}

}
