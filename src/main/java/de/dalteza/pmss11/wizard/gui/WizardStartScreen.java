/*
 * Builds the start window where player names are typed in and a game is started or the program is
 * left. createContents must run before any getter returns a widget. StartGameController calls it,
 * opens the shell, attaches its own handlers to the two buttons and reads the six name fields when
 * Start Game is pressed.
 */
package de.dalteza.pmss11.wizard.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.BorderLayout;

/**
 * The start screen of wizard
 */
public class WizardStartScreen {

	/**
	 * Top-level start window; StartGameController disposes it to end its event loop.
	 */
	protected Shell shlStartGame;
	private Text player1Text;
	private Text player2Text;
	private Text player3Text;
	private Text player4Text;
	private Text player5Text;
	private Text player6Text;
	private Composite buttonPane;
	private Label wizardLabel;
	private Button startButton;
	private Button exitButton;

	/**
	 * Create contents of the window.
	 */
	public void createContents() {
		// Every field is assigned only in this method, so the getters return null until it has
		// run.
		shlStartGame = new Shell();
		shlStartGame.setSize(450, 300);
		shlStartGame.setText("Start Wizard Game");
		shlStartGame.setLayout(new BorderLayout(0, 0));

		// The name fields fill the shell's centre, and the 30-pixel right margin keeps them apart
		// from the button column.
		Composite playerPane = new Composite(shlStartGame, SWT.NONE);
		playerPane.setLayoutData(BorderLayout.CENTER);
		GridLayout gl_playerPane = new GridLayout(1, false);
		gl_playerPane.marginRight = 30;
		playerPane.setLayout(gl_playerPane);

		Composite playerNamesPane = new Composite(playerPane, SWT.NONE);
		playerNamesPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		GridLayout gl_playerNamesPane = new GridLayout(1, false);
		gl_playerNamesPane.verticalSpacing = 10;
		playerNamesPane.setLayout(gl_playerNamesPane);

		// The first three fields come pre-filled, and StartGameController seats one player for
		// each non-empty field in field order, so starting at once seats three players; clearing a
		// field removes that seat.
		player1Text = new Text(playerNamesPane, SWT.BORDER);
		player1Text.setText("Player 1");
		player1Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		player2Text = new Text(playerNamesPane, SWT.BORDER);
		player2Text.setText("Player 2");
		player2Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		player3Text = new Text(playerNamesPane, SWT.BORDER);
		player3Text.setText("Player 3");
		player3Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Fields four to six start empty and are skipped by the controller unless a name is typed
		// in.
		player4Text = new Text(playerNamesPane, SWT.BORDER);
		player4Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		player5Text = new Text(playerNamesPane, SWT.BORDER);
		player5Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		player6Text = new Text(playerNamesPane, SWT.BORDER);
		player6Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The east column stacks the title and both buttons vertically; justify spreads them over
		// the column's height and center aligns them horizontally.
		buttonPane = new Composite(shlStartGame, SWT.NONE);
		buttonPane.setLayoutData(BorderLayout.EAST);
		RowLayout rl_buttonPane = new RowLayout(SWT.VERTICAL);
		rl_buttonPane.marginRight = 10;
		rl_buttonPane.marginLeft = 10;
		rl_buttonPane.justify = true;
		rl_buttonPane.center = true;
		buttonPane.setLayout(rl_buttonPane);

		wizardLabel = new Label(buttonPane, SWT.NONE);
		wizardLabel.setText("Wizard");
		wizardLabel.setFont(SWTResourceManager.getFont("Segoe UI", 35, SWT.NORMAL));

		startButton = new Button(buttonPane, SWT.NONE);
		startButton.setText("Start Game");

		exitButton = new Button(buttonPane, SWT.NONE);
		exitButton.setText("Exit Game");
	}

	/**
	 * StartGameController adds its selection listeners to the buttons and reads the name fields
	 * through these getters.
	 */
	public Button getStartButton() {
		return startButton;
	}

	public Button getExitButton() {
		return exitButton;
	}

	public Text getPlayer1Text() {
		return player1Text;
	}

	public Text getPlayer2Text() {
		return player2Text;
	}

	public Text getPlayer3Text() {
		return player3Text;
	}

	public Text getPlayer4Text() {
		return player4Text;
	}

	public Text getPlayer5Text() {
		return player5Text;
	}

	public Text getPlayer6Text() {
		return player6Text;
	}

	public Shell getStartGameShell() {
		return shlStartGame;
	}

}
