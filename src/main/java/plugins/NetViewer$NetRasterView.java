/*
 * Hosts the node grid in a document view. rebuildLayout replaces the content with a new MainPanel,
 * and populateCells fills it row by row with one NodePanel per node. populateCells then builds the
 * connections and resets every cell to 0. setCellValue changes a cell's color value, tooltip and
 * fill, and updateCellValue changes its size. paint draws connection labels after normal painting
 * so they lie above the ovals.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

import nova.common.SourceIndex;
import nova.script.host.Node;
import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

public class NetViewer$NetRasterView extends DocView {
	/**
	 * One value per grid cell, indexed row * cols + col; cells past nodeCount stay 0 and have no
	 * panel.
	 */
	private int[] cellValues = new int[0];
	private NetViewer$MainPanel mainPanel;
	private NetViewer$NodePanel[][] nodePanels;
	int selectedIndex = -1;
	final NetViewer viewer;

	public NetViewer$NetRasterView(NetViewer viewer, NetViewer parentViewer, ViewContext informationContext) {
		super(informationContext, true);
		this.viewer = viewer;
		rebuildLayout();
	}

	public void rebuildLayout() {
		removeAll();
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
		// With no nodes the view stays empty after removeAll.
		if (viewer.nodeCount == 0) { return; }
		mainPanel = new NetViewer$MainPanel(viewer, viewer.rows, viewer.cols);
		mainPanel.setBackground(NetViewer.BACKGROUND_COLOR);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		populateCells();
	}

	public void populateCells() {
		// Zero rows lets the panel count set the row count: 7 nodes in 3 columns fill 3 rows, the
		// last holding one panel.
		mainPanel.setLayout(new GridLayout(0, viewer.cols, 0, 0));
		nodePanels = new NetViewer$NodePanel[viewer.rows][viewer.cols];
		cellValues = new int[(viewer.rows * viewer.cols)];
		int currentCell = 0;
		for (int currentRow = 0; currentRow < viewer.rows; currentRow++) {
			for (int currentCol = 0; currentCol < viewer.cols; currentCol++) {
				// Only the inner loop breaks; later rows find the limit reached and add nothing.
				if (currentCell >= viewer.nodeCount) {
					break;
				}
				cellValues[currentCell] = 0;
				nodePanels[currentRow][currentCol] = new NetViewer$NodePanel(viewer, currentCell, (Node)viewer.nodes.get(currentCell));
				nodePanels[currentRow][currentCol].setPreferredSize(new Dimension(viewer.colWidth, viewer.rowHeight));
				mainPanel.add(nodePanels[currentRow][currentCol]);
				currentCell++;
			}
		}
		// Connections are built after every panel exists, since each one looks up its target
		// panel.
		mainPanel.updateConnections(nodePanels);
		refreshCells();
		validate();
	}

	@Override
	public void paint(Graphics gc) {
		super.paint(gc);
		if (mainPanel != null) {
			mainPanel.paintConnections(gc);
		}
	}

	public void setCellValue(int index, int newValue) {
		if ((index < 0) || (index >= cellValues.length)) {
			return;
		}
		cellValues[index] = newValue;
		SourceIndex cell = viewer.toCell(Integer.valueOf(index));
		int row = cell.getRow();
		int col = cell.getColumn();
		nodePanels[row][col].setToolTipText(String.format("%d", newValue));
		nodePanels[row][col].setFillColor(colorFor(newValue));
		repaint();
	}

	public Color colorFor(int value) {
		return viewer.colorChooser.colorFor(value, viewer.cellColors);
	}

	public void refreshCells() {
		for (int index = 0; index < viewer.nodeCount; index++) {
			setCellValue(index, 0);
		}
	}

	/**
	 * Changes only the oval size; unlike setCellValue it does not repaint.
	 */
	public void updateCellValue(int cellIndex, int newValue) {
		SourceIndex cell = viewer.toCell(Integer.valueOf(cellIndex));
		int row = cell.getRow();
		int col = cell.getColumn();
		nodePanels[row][col].setValue(newValue);
	}

}
