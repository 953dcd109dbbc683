/*
 * Maps a card to its small card image by building a resource path and loading it, relative to
 * WizardGameScreen, through SWTResourceManager.
 */
package de.dalteza.pmss11.wizard.util;

import de.dalteza.pmss11.wizard.Card;
import de.dalteza.pmss11.wizard.Fool;
import de.dalteza.pmss11.wizard.Mage;
import de.dalteza.pmss11.wizard.gui.WizardGameScreen;

import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class ImageUtils {

	public static Image getImage(Card card) {
		String path = "";

		if (card != null) {
			path += "/cards_small/wizard_";

			// Mage and Fool are checked before the color fallback, so their file names use the
			// card type instead of its color.
			if (card instanceof Mage) {
				path += "mage";
			} else if (card instanceof Fool) {
				path += "fool";
			} else {
				path += card.getColor();
			}

			path += "_" + card.getValue() + ".png";
		}

		return SWTResourceManager.getImage(WizardGameScreen.class, path);
	}
}
