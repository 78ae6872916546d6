package plugins.graphterm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * GraphCanvas displays the Graph data according to the parent GraphPanel view
 * parameters.
 *
 */
class GraphCanvas extends JPanel {

    final GraphPanel graph;

    public GraphCanvas(GraphPanel graph) {
        this.graph = graph;
        // Set up host panel
        this.setPreferredSize(new Dimension(graph.canvasWidth, 340));

        // Add a MouseListener and a Mouse Motion Listener to place new point values in the graph
        GraphMouseHandler mouseHandler = new GraphMouseHandler(graph, this);
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int xPos, yPos, stepLength;
        double labelVal;

        // Draw the x axis with its labelled ticks
        g.drawLine(graph.plotLeft, graph.plotBottom, graph.plotRight, graph.plotBottom);
        // labelVal is a pixel position. It advances by pixelsPerXStep while pos advances by the
        // matching data step, rangeX / xTicks = 4 * stepX.
        labelVal = graph.plotLeft;

        Font defaultFont = g.getFont();
        g.setFont(GraphPanel.AXIS_FONT);
        stepLength = GraphPanel.TICK_LENGTH;
        yPos = graph.plotBottom;
        for (double pos = graph.minX; pos <= graph.maxX; pos = pos + (graph.rangeX/graph.xTicks)) {
            // Text is shifted left 20 pixels so it sits roughly centred under its tick.
            g.drawString(String.format("%6.3f", pos), (int)labelVal - GraphPanel.LABEL_OFFSET_X, yPos + GraphPanel.LABEL_OFFSET_Y);
            xPos = (int)labelVal;
            g.drawLine(xPos, graph.plotBottom, xPos, graph.plotBottom + stepLength);
            labelVal = labelVal + graph.pixelsPerXStep;
        }
        g.setFont(defaultFont);

        Graphics2D g2 = (Graphics2D)g;
        Stroke tmpStroke = g2.getStroke();
        // Fine grid lines
        g2.setStroke(GraphPanel.GRID_STROKE);
        // Draw the grey grid line for each x step.
        Color tmpColor = g.getColor();
        g.setColor(Color.gray);
        // One dashed vertical line per sample, spaced gridSpacingX apart.
        for (double pos = graph.plotLeft; pos <= graph.plotRight; pos = pos + graph.gridSpacingX) {
            xPos = (int)pos;
            g.drawLine(xPos, graph.plotBottom, xPos, graph.plotTop);
        }
        double yGrid = graph.plotHeight/graph.yTicks;
        // yTicks + 1 horizontal lines. With 5 ticks and plotHeight 280, they fall every 56 pixels.
        for (double pos = graph.plotTop; pos <= graph.plotBottom; pos = pos + yGrid){
            yPos = (int)pos;
            g.drawLine(graph.plotLeft, yPos, graph.plotRight, yPos);
        }
        g2.setStroke(tmpStroke);
        g.setColor(tmpColor);
        paintCurve(g);
    }

    
    /** Plots the function. */
    private void paintCurve(Graphics g) {
        Shape clip = g.getClip();
        // Limits the curve and its labels to the plot area. The clip is restored at the end.
        g.clipRect(graph.plotLeft, graph.plotTop, graph.plotRight - graph.plotLeft, graph.plotBottom - graph.plotTop + 1);
        Color tmpColor = g.getColor();
        g.setColor(GraphPanel.CURVE_COLOR);
        Font defaultFont = g.getFont();
        g.setFont(GraphPanel.LABEL_FONT);

        int xpos, ypos;
        Integer xprev = null, yprev = null;
        Vector<Point2D.Double> points = new Vector<Point2D.Double>();

        // Points are joined in the order getKeys returns them.
        for (Double keyval : graph.function.getKeys()){
            Double value = graph.function.getPointValue(keyval);
            // Plot the value
            if (value!=null) {          // function can return null

                // Convert points to display coordinates
                xpos = (int)((keyval - graph.minX) * graph.pixelsPerX + graph.plotLeft);
                ypos = graph.plotBottom - (int)((value - graph.minY) * graph.pixelsPerY);
                // If not the very first point, then draw a line to connect to the immediately prior point.  For step mode
                // draw a horizontal line from previous point to the x position of the current point.
                if (xprev != null && yprev != null) {
                        // Step mode draws only the horizontal run at the previous height; no
                        // vertical riser is drawn.
                        if (graph.function.isStepMode()){
		                g.drawLine(xprev, yprev, xpos, yprev);
        	        } else
			        g.drawLine(xprev, yprev, xpos, ypos);
                }
                int radius = 2;
                // The selected point is drawn red at twice the radius. The colour is reset for the
                // next point.
                if (keyval.equals(graph.selectedX)){
                    g.setColor(GraphPanel.HIGHLIGHT_COLOR);
                    radius = 2 * radius;
                }
                g.fillOval(xpos - radius, ypos - radius, 2 * radius, 2 * radius);
                g.setColor(GraphPanel.CURVE_COLOR);
                // Collect the points in a vector for possible labeling
                points.add(new Point2D.Double(keyval, value));
                xprev = xpos;
                yprev = ypos;
            }
        }

        // Label the collected points when labeling is enabled
        if (graph.showPoints) {
            Point2D.Double prev = null, cur = null, next = null;
           
            for (Point2D.Double point : points) {
                next = point;
                paintPointLabel(prev, cur, next, g);
                prev = cur;
                cur = point;
            }
            paintPointLabel(prev, cur, null, g);
        }
        g.setColor(tmpColor);
        g.setClip(clip);
        g.setFont(defaultFont);
    }

    /** Paints a label of the curve point according to the context of previous and
     *  next points that were painted.  Call successively to determine from the prior
     *  plotted point and the current, where to place the label on the new point.
     */
    private void paintPointLabel(Point2D.Double prev, Point2D.Double cur, Point2D.Double next, Graphics g) {
        // If no data, then do nothing
        if (cur == null) return;
        LabelAnchor anchor;
        Double keyval = cur.x, value = cur.y;
        double ynext = (next == null) ? 0 : next.y;
        double yprev = (prev == null) ? 0 : prev.y;
        int xpos = (int)((keyval - graph.minX) * graph.pixelsPerX + graph.plotLeft);
        int ypos = graph.plotBottom - (int)((value - graph.minY) * graph.pixelsPerY);
        // Determine position for labeling.  The new label group can follow four possible positions
        // relative to the point.
        if (prev == null){   // starting point
            anchor = (ynext > value ? LabelAnchor.NE : LabelAnchor.SW);
        }
        else if (next == null) {  // end point
            anchor = (yprev > value ? LabelAnchor.NW : LabelAnchor.SW);
        }
        else if (yprev < value && value <= ynext) {
            anchor = LabelAnchor.SE;
        }
        else if (yprev < value && value > ynext) {
            anchor = LabelAnchor.NE;
        }
        else if (yprev > value && value <= ynext) {
            anchor = LabelAnchor.SW;
        }
        else {
            anchor = LabelAnchor.SE;
        }
        if (keyval.equals(graph.selectedX)){
            g.setColor(GraphPanel.HIGHLIGHT_COLOR);
        }
        // Two lines of text: x, and y 10 pixels below it.
        g.drawString(String.format("%1.3f", keyval), xpos + anchor.offsetX , ypos + anchor.offsetY);
        g.drawString(String.format("%1.3f", value), xpos + anchor.offsetX, ypos + anchor.offsetY + 10);
        g.setColor(GraphPanel.CURVE_COLOR);
    }
}
