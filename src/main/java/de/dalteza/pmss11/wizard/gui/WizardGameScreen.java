/*
 * Builds the main game window from SWT widgets and hands the widgets that show changing values to
 * other code through getters. createContents must run first, because it is the only place any
 * field is assigned and every getter returns null until then. The shell uses a border layout: the
 * centre holds the open-stack cards and trump display above the player's tricks, forecast, turn
 * and hand area, and the points table sits on the east edge.
 */
package de.dalteza.pmss11.wizard.gui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.BorderLayout;

/**
 * The game screen of wizard
 * 
 */
public class WizardGameScreen {

	/**
	 * Top-level window of the game screen; getWizardShell returns this reference as it is.
	 */
	protected Shell shlWizard;
	private Table table;
	private Label forecastValueLabel;
	private Label currentTricksValueLabel;
	private Label turnNameLabel;
	private Composite playerCardsPane;
	private Label trumpLabel;
	private Label trumpColorLabel;
	private Composite mainPane;
	private Label card1Label;
	private Label card2Label;
	private Label card3Label;
	private TableViewer pointsTableViewer;

	/**
	 * Create contents of the window.
	 */
	public void createContents() {
		// Each call creates a new shell and points every field at the new widgets, so a caller
		// must keep using the getters after the latest call.
		shlWizard = new Shell();
		// The minimum size keeps the window from shrinking below 1024 by 600 pixels.
		shlWizard.setMinimumSize(new Point(1024, 600));
		shlWizard.setSize(450, 300);
		shlWizard.setText("Wizard");
		shlWizard.setLayout(new BorderLayout(0, 0));

		// The main pane fills the shell's centre; the points table created further down takes the
		// east edge of the same shell.
		mainPane = new Composite(shlWizard, SWT.NONE);
		mainPane.setLayoutData(BorderLayout.CENTER);
		mainPane.setLayout(new BorderLayout(0, 0));

		// Two grid columns put the open stack on the left and the trump pane on the right.
		Composite cardsPane = new Composite(mainPane, SWT.NONE);
		cardsPane.setLayoutData(BorderLayout.NORTH);
		cardsPane.setLayout(new GridLayout(2, false));

		Composite openStackPane = new Composite(cardsPane, SWT.NONE);
		// Grabbing excess space in both directions lets the open stack take whatever width the
		// trump pane leaves over.
		openStackPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		openStackPane.setBounds(0, 0, 64, 64);
		// A horizontal fill layout splits the pane's width evenly between the three bordered card
		// labels.
		openStackPane.setLayout(new FillLayout(SWT.HORIZONTAL));

		card1Label = new Label(openStackPane, SWT.BORDER);
		card1Label.setAlignment(SWT.CENTER);

		card2Label = new Label(openStackPane, SWT.BORDER);
		card2Label.setAlignment(SWT.CENTER);

		card3Label = new Label(openStackPane, SWT.BORDER);
		card3Label.setAlignment(SWT.CENTER);

		Composite trumpPane = new Composite(cardsPane, SWT.BORDER);
		trumpPane.setBounds(0, 0, 64, 64);
		trumpPane.setLayout(new GridLayout(1, false));

		// In the trump pane's single-column grid this bold 12-point label sits above the trump
		// label.
		trumpColorLabel = new Label(trumpPane, SWT.NONE);
		trumpColorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		trumpColorLabel.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		trumpColorLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
		trumpColorLabel.setAlignment(SWT.CENTER);

		trumpLabel = new Label(trumpPane, SWT.NONE);
		trumpLabel.setAlignment(SWT.CENTER);
		// Width and height hints reserve a 140 by 220 pixel area for the trump label whether or
		// not it has content yet.
		GridData gd_trumpLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_trumpLabel.widthHint = 140;
		gd_trumpLabel.heightHint = 220;
		trumpLabel.setLayoutData(gd_trumpLabel);

		// The player area takes the main pane's centre, below the cards pane in the north.
		Composite playerPane = new Composite(mainPane, SWT.NONE);
		playerPane.setLayoutData(BorderLayout.CENTER);
		playerPane.setLayout(new BorderLayout(0, 0));

		Composite playerInfoPane = new Composite(playerPane, SWT.NONE);
		playerInfoPane.setLayoutData(BorderLayout.NORTH);
		// A horizontal fill layout gives the tricks, forecast and turn panes equal widths.
		playerInfoPane.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite currentTricksPane = new Composite(playerInfoPane, SWT.NONE);
		currentTricksPane.setLayout(new GridLayout(2, false));

		Label currentTricksLabel = new Label(currentTricksPane, SWT.NONE);
		currentTricksLabel.setText("Current Tricks:");
		
		// The value label starts empty, so it grabs the spare column width; text set on it later
		// then has room to show.
		currentTricksValueLabel = new Label(currentTricksPane, SWT.NONE);
		currentTricksValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite forecastPane = new Composite(playerInfoPane, SWT.NONE);
		forecastPane.setLayout(new GridLayout(2, false));

		Label forecastLabel = new Label(forecastPane, SWT.NONE);
		forecastLabel.setText("Forecast:");

		forecastValueLabel = new Label(forecastPane, SWT.NONE);
		forecastValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite turnPane = new Composite(playerInfoPane, SWT.NONE);
		turnPane.setLayout(new GridLayout(2, false));

		Label turnLabel = new Label(turnPane, SWT.NONE);
		turnLabel.setText("Turn");

		turnNameLabel = new Label(turnPane, SWT.NONE);
		turnNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// No children are created here; the pane is filled through getPlayerCardsPane, and fill
		// makes every widget in the row the same height.
		playerCardsPane = new Composite(playerPane, SWT.NONE);
		RowLayout rl_playerCardsPane = new RowLayout(SWT.HORIZONTAL);
		rl_playerCardsPane.fill = true;
		playerCardsPane.setLayout(rl_playerCardsPane);

		// The viewer's table is parented to the shell itself and placed on its east edge through
		// its layout data.
		pointsTableViewer = new TableViewer(shlWizard, SWT.BORDER | SWT.FULL_SELECTION);
		table = pointsTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLayoutData(BorderLayout.EAST);

		// Seven 50-pixel columns follow: Turn, then a value and forecast pair for each of three
		// players; only the Turn column gets header text here.
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn turnColumn = tableViewerColumn_2.getColumn();
		turnColumn.setWidth(50);
		turnColumn.setText("Turn");

		TableViewerColumn tableViewerColumn = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn player1 = tableViewerColumn.getColumn();
		player1.setWidth(50);

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn player1Forecast = tableViewerColumn_1.getColumn();
		player1Forecast.setWidth(50);

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn player2 = tableViewerColumn_3.getColumn();
		player2.setWidth(50);

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn player2Forecast = tableViewerColumn_4.getColumn();
		player2Forecast.setWidth(50);

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn player3 = tableViewerColumn_5.getColumn();
		player3.setWidth(50);

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(pointsTableViewer, SWT.NONE);
		TableColumn player3Forecast = tableViewerColumn_6.getColumn();
		player3Forecast.setWidth(50);
	}

	/**
	 * These getters return the widgets that show changing state, and each returns null until
	 * createContents has run.
	 */
	public Label getForecastValueLabel() {
		return forecastValueLabel;
	}

	public Label getCurrentTricksValueLabel() {
		return currentTricksValueLabel;
	}

	public Label getTurnNameLabel() {
		return turnNameLabel;
	}

	public Shell getWizardShell() {
		return shlWizard;
	}

	public Composite getPlayerCardsPane() {
		return playerCardsPane;
	}

	public Label getTrumpLabel() {
		return trumpLabel;
	}

	public Label getTrumpColorLabel() {
		return trumpColorLabel;
	}

	public Composite getMainPane() {
		return mainPane;
	}

	public Label getCard1Label() {
		return card1Label;
	}

	public Label getCard2Label() {
		return card2Label;
	}

	public Label getCard3Label() {
		return card3Label;
	}

	public TableViewer getPointsTableViewer() {
		return pointsTableViewer;
	}
}
