/*
 * Mouse handler for one node panel: shows the stored tooltip only while the pointer is inside the
 * oval's bounding box, reports right clicks to the viewer as a cell selection, and passes motion
 * on to the main panel.
 */
package plugins;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class NetViewer$NodePanel$NodeMouse extends MouseAdapter {

	final NetViewer$NodePanel panel;

	public NetViewer$NodePanel$NodeMouse(NetViewer$NodePanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		panel.setToolTipTextOnly(null);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			panel.viewer.notifyCellSelected(panel.getRow(), panel.getColumn());
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		int xRel = e.getX();
		int yRel = e.getY();
		// show the stored tooltip only while the pointer is over the oval
		if ((xRel >= panel.getOffsetX()) && (xRel <= panel.getMaxX()) 
				&& (yRel >= panel.getMinY()) && (yRel <= panel.getMaxY())) {
			panel.setToolTipTextOnly(panel.tooltip);
		} else {
			panel.setToolTipTextOnly(null);
		}
		// Moved into parent coordinates for dispatch, then restored so the event keeps this
		// panel's coordinates.
		e.translatePoint(panel.getX(), panel.getY());
		panel.getParent().dispatchEvent(e);
		e.translatePoint(-panel.getX(), -panel.getY());
	}
}
