/*
 * Draws one node as a filled oval centred in its cell and supplies geometry for connections: the
 * cell centre in main-panel pixels, the oval's box inside the panel, and label offsets. The oval
 * is baseScale times scale of the cell size. setValue maps a size value to scale through
 * computeScale, while fill color and tooltip are set from outside.
 */
package plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import nova.common.SourceIndex;
import nova.script.host.Node;

/**
 * Describes a single node, draws the colors etc.
 * 
 */
public class NetViewer$NodePanel extends JPanel {
	public double scale = 1.0D;
	public int index;
	private Color fillColor;
	private double baseScale = 0.4;
	/**
	 * 1 - sin(π/4) ≈ 0.293, used by getInsetX and getInsetY.
	 */
	private double shrinkFactor = 1.0D - Math.sin(Math.PI / 4);
	/**
	 * The tooltip last set through setToolTipText, which NodeMouse shows again while the pointer
	 * is over the oval.
	 */
	String tooltip = "";
	private SourceIndex cell;
	public Node node;
	final NetViewer viewer;

	public NetViewer$NodePanel(NetViewer viewer, int i, Node node) {
		super(true);
		this.viewer = viewer;
		setOpaque(false);
		this.index = i;
		this.node = node;
		cell = viewer.toCell(Integer.valueOf(i));
		NetViewer$NodePanel$NodeMouse nodeMouse = new NetViewer$NodePanel$NodeMouse(this);
		addMouseListener(nodeMouse);
		addMouseMotionListener(nodeMouse);
	}

	@Override
	public void paintComponent(Graphics gc) {
		Color originalColor = gc.getColor();
		gc.setColor(fillColor);
		gc.fillOval(getOffsetX(), getMinY(), getScaledWidth(), getScaledHeight());
		gc.setColor(originalColor);
	}

	@Override
	public void setToolTipText(String text) {
		tooltip = text;
		super.setToolTipText(text);
	}

	// sets the shown tooltip without changing the stored one
	void setToolTipTextOnly(String text) {
		super.setToolTipText(text);
	}

	public int getColumn() { return cell.getColumn(); }
	public int getRow() { return cell.getRow(); }

	/**
	 * The 10 px matches the main panel's empty border; y goes in the row field and x in the column
	 * field. Row 1, column 2 of 60 px cells gives y 100, x 160.
	 */
	public SourceIndex getCenter() {
		int row = cell.getRow();
		int col = cell.getColumn();
		int y = 10 + row * viewer.rowHeight + viewer.rowHeight / 2;
		int x = 10 + col * viewer.colWidth + viewer.colWidth / 2;
		return new SourceIndex(y, x);
	}
	
	public Rectangle2D getCellBounds() {
		return new Rectangle2D.Float(10 + cell.getColumn() * viewer.colWidth,
				10 + cell.getRow() * viewer.rowHeight,
				viewer.colWidth,
				viewer.rowHeight);
	}

	public double getOutputValue(int index) {
		return node.getConnectOut(index);
	}

	public int getScaledWidth() {
		return (int)(baseScale * scale * viewer.colWidth);
	}

	public int getScaledHeight() {
		return (int)(baseScale * scale * viewer.rowHeight);
	}

	/**
	 * Left edge of the centred oval: 60 px cells at scale 1 give (60 - 24) / 2 = 18, and getMaxX
	 * gives 42.
	 */
	public int getOffsetX() {
		return (viewer.colWidth - getScaledWidth()) / 2;
	}

	public int getMaxY() {
		return (viewer.rowHeight + getScaledHeight()) / 2;
	}

	public int getMaxX() {
		return (viewer.colWidth + getScaledWidth()) / 2;
	}
	
	public int getMinY() {
		return (viewer.rowHeight - getScaledHeight()) / 2;
	}

	public int getInsetX() {
		return (int)(shrinkFactor * getScaledWidth()) / 2;
	}

	public int getInsetY() {
		return (int)(shrinkFactor * getScaledHeight()) / 2;
	}

	public int getLabelX() {
		return getScaledWidth() / 2 + 8;
	}

	public int getLabelY() {
		return getScaledHeight() / 2 + 3;
	}

	public void setFillColor(Color value) {
		fillColor = value;
	}

	public void setValue(int newValue) {
		scale = computeScale(Double.valueOf(newValue));
	}

	/**
	 * With bounds 0 and 100, value 50 gives 0.5 + 1.5 * 0.5 = 1.25, and 100 gives 2.0.
	 */
	private double computeScale(Double value) {
		return Math.max(0.0D, Math.min(NetViewer.MAX_SCALE, NetViewer.BASE_SCALE + NetViewer.SCALE_FACTOR * (value.doubleValue() - viewer.minNodeValue) / viewer.nodeValueRange));
	}
}
