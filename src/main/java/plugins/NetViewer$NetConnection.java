/*
 * One directed edge between two node panels, computed once in the constructor from the panels'
 * grid cells and pixel centres. Neighbouring cells get a straight segment with a compass direction
 * and arrow angle. Farther cells get an orthogonal path that enters the target from the left and
 * keeps direction W and angle 0. drawArrow strokes the path and fills a rotated arrowhead at the
 * target's oval edge, drawLabel writes the source's output value beside it, and updateHover sets
 * the state that picks the line color and shows the label.
 */
package plugins;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.EnumMap;

import nova.common.SourceIndex;

public class NetViewer$NetConnection {
	/**
	 * sin(π/4)/2 ≈ 0.354: multiplied by the oval's width and height it gives the oval's edge point
	 * at 45°, since the semi-axes are half of each.
	 */
	public static final float DIAGONAL_FACTOR = (float)Math.sin(Math.PI / 4) / 2.0F;
	/**
	 * Indexed by hoverState, black when idle and red when hovered.
	 */
	public static final Color[] LINE_COLORS = { Color.black, Color.red };
	// direction of a neighbouring target, indexed by row and column difference
	private static NetViewer$NetConnection$Flag[][] DIRECTION_GRID = {
		{NetViewer$NetConnection$Flag.NW, NetViewer$NetConnection$Flag.N, NetViewer$NetConnection$Flag.NE },
		{NetViewer$NetConnection$Flag.W, null,
			NetViewer$NetConnection$Flag.E },
			{NetViewer$NetConnection$Flag.SW, NetViewer$NetConnection$Flag.S, 	NetViewer$NetConnection$Flag.SE } };
	/**
	 * The arrowhead points along +x, and each angle turns it to enter the target from that side; N
	 * gives π/2, pointing down onto the top edge.
	 */
	private static EnumMap ANGLE_BY_FLAG = new EnumMap(NetViewer$NetConnection$Flag.class);
	private NetViewer viewer;
	private NetViewer$NodePanel fromPanel;
	private NetViewer$NodePanel toPanel;
	private Path2D.Float path = new Path2D.Float();
	/**
	 * Stays null for a connection from a cell to itself, which makes both draw methods skip it.
	 */
	private Double angle = null;
	private Point2D.Float endPoint = null;
	private int hoverState = 0;
	private NetViewer$NetConnection$Flag direction = NetViewer$NetConnection$Flag.W;
	private FontMetrics metrics;

	static {
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.N, Double.valueOf(Math.PI / 2));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.NE, Double.valueOf(3 * Math.PI / 4));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.E, Double.valueOf(Math.PI));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.SE, Double.valueOf(-3 * Math.PI / 4));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.S, Double.valueOf(-Math.PI / 2));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.SW, Double.valueOf(-Math.PI / 4));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.W, Double.valueOf(0));
		ANGLE_BY_FLAG.put(NetViewer$NetConnection$Flag.NW, Double.valueOf(Math.PI / 4));
	}

	public NetViewer$NetConnection(NetViewer viewer, NetViewer$NodePanel fromPanel, NetViewer$NodePanel toPanel) {
		this.viewer = viewer;
		this.fromPanel = fromPanel;
		this.toPanel = toPanel;
		this.metrics = toPanel.getFontMetrics(NetViewer.DEFAULT_FONT);
		computePath();
	}
	
	/**
	 * Grid row and column choose the shape, and pixel centres give the coordinates. It appends to
	 * path, so it runs once, from the constructor.
	 */
	private void computePath() {
		SourceIndex from = this.fromPanel.getCenter();
		SourceIndex to = this.toPanel.getCenter();
		int fromColumn = this.fromPanel.getColumn();
		int fromRow = this.fromPanel.getRow();
		int toColumn = this.toPanel.getColumn();
		int toRow = this.toPanel.getRow();
		// getCenter stores y in the row field and x in the column field.
		int fromX = from.getColumn();
		int fromY = from.getRow();
		int toX = to.getColumn();
		int toY = to.getRow();

		this.endPoint = new Point2D.Float(toX, toY);
		if ((Math.abs(fromColumn - toColumn) <= 1) && (Math.abs(fromRow - toRow) <= 1)) {
			this.path.moveTo(fromX, fromY);
			this.path.lineTo(toX, toY);
			// Indexed by source minus target plus one. A target one row below in the same column
			// gives [0][1] = N, the target's top side. A connection to its own cell finds null,
			// EnumMap.get(null) then gives a null angle, and drawArrow and drawLabel draw nothing for it.
			this.direction = NetViewer$NetConnection.DIRECTION_GRID[(fromRow - toRow + 1)][(fromColumn - toColumn + 1)];
			this.angle = ((Double)NetViewer$NetConnection.ANGLE_BY_FLAG.get(this.direction));
		} else {
			int offsetFromX = this.fromPanel.getLabelX();
			int offsetToX = this.toPanel.getLabelX();
			int offsetToY = this.toPanel.getLabelY();
			// Example: 60 px cells at scale 1 give getLabelX 12 + 8 = 20, so a source in row 2,
			// column 0 (centre x 40) turns at x 62. The added source row shifts paths from
			// different rows apart by one pixel per row.
			int bendX1 = fromX + offsetFromX + 1 * fromRow;
			// Mirrors bendX1 on the target's left, so the last segment runs rightward into the
			// target, matching direction W and angle 0.
			int bendX2 = toX - (offsetToX + 1 * toRow);
			int bendY;
			// Height of the horizontal run. A target above gets a run below its centre and a
			// target below gets one above it, both shifted by the target column. In the same row,
			// a target to the right is reached at its centre height, and one to the left picks its
			// side by the source column's parity.
			if (toRow < fromRow) {
				bendY = toY + offsetToY + 1 * toColumn;
			} else if (toRow > fromRow) {
				bendY = toY - offsetToY + 1 * toColumn;
			} else if (fromColumn < toColumn) {
				bendY = toY;
			} else if (fromColumn % 2 == 0) {
				bendY = toY + offsetToY + 1 * toColumn;
			} else
				bendY = toY - offsetToY + 1 * toColumn;
			// Right from the source, vertical to the run, across to bendX2, vertical to the
			// target's centre height, then right into the target.
			this.path.moveTo(fromX, fromY);
			this.path.lineTo(bendX1, fromY);
			this.path.lineTo(bendX1, bendY);
			this.path.lineTo(bendX2, bendY);
			this.path.lineTo(bendX2, toY);
			this.path.lineTo(toX, toY);
			this.angle = Double.valueOf(0.0D);
		}
	}

	/**
	 * Edge point of the panel's oval relative to its centre for the current direction; with a 24
	 * px tall oval, N gives (0, -12).
	 */
	public Point2D.Float getLabelOffset(NetViewer$NodePanel panel) {
		switch (this.direction) {
		case N: return new Point2D.Float(0.0F, -panel.getScaledHeight() / 2);
		case NE: return new Point2D.Float(panel.getScaledWidth() * DIAGONAL_FACTOR, -panel.getScaledHeight() * DIAGONAL_FACTOR);
		case E: return new Point2D.Float(panel.getScaledWidth() / 2, 0.0F);
		case SE: return new Point2D.Float(panel.getScaledWidth() * DIAGONAL_FACTOR, panel.getScaledHeight() * DIAGONAL_FACTOR);
		case S: return new Point2D.Float(0.0F, panel.getScaledHeight() / 2);
		case SW: return new Point2D.Float(-panel.getScaledWidth() * DIAGONAL_FACTOR, panel.getScaledHeight() * DIAGONAL_FACTOR);
		case W: return new Point2D.Float(-panel.getScaledWidth() / 2, 0.0F);
		case NW: return new Point2D.Float(-panel.getScaledWidth() * DIAGONAL_FACTOR, -panel.getScaledHeight() * DIAGONAL_FACTOR);
		}
		return null;
	}

	public void drawArrow(Graphics2D gc) {
		if ((this.endPoint == null) || (this.angle == null)) {
			return;
		}
		Color oldColor = gc.getColor();
		gc.setColor(NetViewer$NetConnection.LINE_COLORS[hoverState]);
		gc.draw(this.path);

		Point2D.Float labelOffset = getLabelOffset(this.toPanel);
		// Moves to the oval edge, rotates, then shifts back by the arrow's length and half height
		// so the tip lands on that edge; the steps are then undone in reverse so later drawing on
		// gc is not moved.
		gc.translate(labelOffset.x, labelOffset.y);
		gc.translate(this.endPoint.x, this.endPoint.y);
		gc.rotate(this.angle.doubleValue());
		gc.translate(-viewer.arrowWidth, -viewer.arrowHeight / 2);
		gc.fill(viewer.arrowShape);
		gc.translate(viewer.arrowWidth, viewer.arrowHeight / 2);
		gc.rotate(-this.angle.doubleValue());
		gc.translate(-this.endPoint.x, -this.endPoint.y);
		gc.translate(-labelOffset.x, -labelOffset.y);

		gc.setColor(oldColor);
	}

	public void drawLabel(Graphics2D gc) {
		if ((this.hoverState == 0) || (this.angle == null))
			return;
		Color oldColor = gc.getColor();
		Font oldFont = gc.getFont();

		gc.setFont(NetViewer.DEFAULT_FONT);
		gc.setColor(Color.blue);

		Point2D.Float labelOffset = getLabelOffset(this.toPanel);
		gc.translate(labelOffset.x, labelOffset.y);
		gc.translate(this.endPoint.x, this.endPoint.y);

		// Output value of the source toward the target's node index, shown with three decimals, so
		// 0.5 appears as 0.500.
		Double value = this.fromPanel.getOutputValue(this.toPanel.index);
		String text = String.format("%1.3f", value);
		int width = this.metrics.stringWidth(text);
		// The width is measured with the target panel's metrics for DEFAULT_FONT, the font set
		// just above.
		Point labelAt = this.direction.toPoint(width);
		gc.drawString(text, labelAt.x, labelAt.y);
		gc.translate(-this.endPoint.x, -this.endPoint.y);
		gc.translate(-labelOffset.x, -labelOffset.y);
		

		gc.setFont(oldFont);
		gc.setColor(oldColor);
	}

	/**
	 * Tests a 6-px cross around the pointer against the flattened path. Segment types other than
	 * SEG_MOVETO and SEG_LINETO are ignored.
	 */
	public boolean hitTest(Point m) {
		Line2D.Float cross1 = new Line2D.Float(m.x, m.y - 3, m.x, m.y + 3);
		Line2D.Float cross2 = new Line2D.Float(m.x - 3, m.y, m.x + 3, m.y);
		PathIterator pathIter = this.path.getPathIterator(null);
		
		FlatteningPathIterator fpathIter = new FlatteningPathIterator(pathIter, 3.0D);
		float x0 = 0.0F;
		float y0 = 0.0F;
		Line2D.Float segment = null;
		while (!fpathIter.isDone()) {
			float[] coords = new float[6];
			switch (fpathIter.currentSegment(coords)) {
			// A move only records the start point; line segments then chain from the last end
			// point.
			case PathIterator.SEG_MOVETO: x0 = coords[0];y0 = coords[1];break;
			case PathIterator.SEG_LINETO:
				segment = new Line2D.Float(x0, y0, coords[0], coords[1]);
				x0 = coords[0];
				y0 = coords[1];
				if ((segment.intersectsLine(cross1)) || (segment.intersectsLine(cross2))) {
					return true;
				}
			}
			fpathIter.next();
		}
		return false;
	}

	public void updateHover(Point m) {
		this.hoverState = (hitTest(m) ? 1 : 0);
	}
}
