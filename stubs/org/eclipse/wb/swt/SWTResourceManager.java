/*
 * Stand-in for the WindowBuilder SWTResourceManager, written from this project's callers: loads
 * and caches the images, fonts and colours that the screens use.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	private static final Map<Integer, Color> colors = new HashMap<Integer, Color>();

	/**
	 * Loads the class-path image at path once; an empty path or a missing resource gives null.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		if (path.isEmpty()) {
			return null;
		}
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			try (InputStream stream = clazz.getResourceAsStream(path)) {
				if (stream == null) {
					return null;
				}
				image = new Image(Display.getCurrent(), stream);
			} catch (IOException e) {
				return null;
			}
			images.put(key, image);
		}
		return image;
	}

	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}

	public static Color getColor(int systemColorID) {
		Color color = colors.get(systemColorID);
		if (color == null) {
			color = Display.getCurrent().getSystemColor(systemColorID);
			colors.put(systemColorID, color);
		}
		return color;
	}
}
