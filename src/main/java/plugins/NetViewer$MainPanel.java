/*
 * Holds the grid of node panels and draws the connection arrows between them. updateConnections
 * rebuilds the connection list from the viewer's nodes and their outgoing nodes. paintComponent
 * draws each path and arrowhead, and the child ovals are then painted over them. paintConnections
 * draws hover labels when the raster view calls it after its own painting. Mouse motion refreshes
 * every connection's hover state and repaints the parent.
 */
package plugins;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import nova.common.SourceIndex;
import nova.script.host.Node;

class NetViewer$MainPanel extends JPanel {
	int rows;
	int cols;
	public Vector connections = new Vector();
	final NetViewer viewer;

	public NetViewer$MainPanel(NetViewer viewer, int rows, int cols) {
		super();
		this.viewer = viewer;
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.rows = rows;
		this.cols = cols;
		setOpaque(false);
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point m = e.getPoint();
				for (NetViewer$NetConnection oneCon : (Vector<NetViewer$NetConnection>)connections) {
					oneCon.updateHover(m);
				}
				// The parent is repainted because it draws the labels through paintConnections, so
				// a hover change shows both the new line color and the label.
				getParent().repaint();
			}
		});
	}

	public void updateConnections(NetViewer$NodePanel[][] nodePanels) {
		// Cleared first so each call rebuilds the list instead of adding to it.
		connections.clear();
		for (Node node : (Vector<Node>)viewer.nodes) {
			int fromIndex = node.index;
			SourceIndex from = viewer.toCell(Integer.valueOf(fromIndex));
			NetViewer$NodePanel panelFrom = nodePanels[from.getRow()][from.getColumn()];
			for (Node outputNode : (Set<Node>) (Set) node.keySetOut()) {
				
				int toIndex = outputNode.index; 
				SourceIndex to = viewer.toCell(Integer.valueOf(toIndex));
				NetViewer$NodePanel panelTo = nodePanels[to.getRow()][to.getColumn()];
				NetViewer$NetConnection conn = new NetViewer$NetConnection(viewer, panelFrom, panelTo);
				connections.add(conn);
			}
		}
	}

	@Override
	public void paintComponent(Graphics gc) {
		super.paintComponent(gc);
		for (NetViewer$NetConnection oneCon : (Vector<NetViewer$NetConnection>)connections) {
			oneCon.drawArrow((Graphics2D)gc);
		}
	}

	public void paintConnections(Graphics gc) {
		for (NetViewer$NetConnection oneCon : (Vector<NetViewer$NetConnection>)connections) {
			oneCon.drawLabel((Graphics2D)gc);
		}
	}
}
