/*
 * Stand-in for the WindowBuilder swing2swt BorderLayout, written from this project's callers: an
 * SWT layout in the manner of Swing's. A child passes NORTH, EAST or CENTER as its layout data (none
 * counts as CENTER): NORTH spans the top at its preferred height, EAST stands at the right at its
 * preferred width, CENTER fills the rest.
 */
package swing2swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class BorderLayout extends Layout {

	public static final String NORTH = "North";
	public static final String EAST = "East";
	public static final String CENTER = "Center";

	private final int hgap;
	private final int vgap;

	public BorderLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	private static Control find(Composite composite, String region) {
		Control found = null;
		for (Control child : composite.getChildren()) {
			Object data = child.getLayoutData();
			if (region.equals(data) || (data == null && CENTER.equals(region))) {
				found = child;
			}
		}
		return found;
	}

	private static Point preferredSize(Control control, int wHint, int hHint, boolean flushCache) {
		return (control == null) ? new Point(0, 0) : control.computeSize(wHint, hHint, flushCache);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Point north = preferredSize(find(composite, NORTH), wHint, SWT.DEFAULT, flushCache);
		Point east = preferredSize(find(composite, EAST), SWT.DEFAULT, SWT.DEFAULT, flushCache);
		Point center = preferredSize(find(composite, CENTER), SWT.DEFAULT, SWT.DEFAULT, flushCache);
		int width = Math.max(north.x, center.x + hgap + east.x);
		int height = north.y + vgap + Math.max(center.y, east.y);
		return new Point((wHint == SWT.DEFAULT) ? width : wHint, (hHint == SWT.DEFAULT) ? height : hHint);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Control north = find(composite, NORTH);
		Control east = find(composite, EAST);
		Control center = find(composite, CENTER);
		int top = area.y;
		if (north != null) {
			int height = north.computeSize(area.width, SWT.DEFAULT, flushCache).y;
			north.setBounds(area.x, top, area.width, height);
			top += height + vgap;
		}
		int height = Math.max(0, area.y + area.height - top);
		int right = area.x + area.width;
		if (east != null) {
			int width = east.computeSize(SWT.DEFAULT, height, flushCache).x;
			right -= width;
			east.setBounds(right, top, width, height);
			right -= hgap;
		}
		if (center != null) {
			center.setBounds(area.x, top, Math.max(0, right - area.x), height);
		}
	}
}
