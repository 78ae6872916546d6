package plugins.graphterm;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import nova.visual.util.MouseEvents;

/**
 * GraphMouseHandler.java
 *
 * Manages mouse activity on the graphPanel plot canvas, including display
 * of mouse over coordinates, adding points, and removing them.
 *
 */
class GraphMouseHandler extends MouseAdapter{

    JPanel panel;
    final GraphPanel graph;

    GraphMouseHandler(GraphPanel graph, JPanel panel) {
        this.graph = graph;
        this.panel = panel;
    }

    @Override
    public void mouseEntered(MouseEvent e){
        showTooltip(e);
    }

    @Override
    public void mouseExited(MouseEvent e){
        panel.setToolTipText(null);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        showTooltip(e);
    }

    @Override
    public void mousePressed(MouseEvent me) {}

    @Override
    public void mouseDragged(MouseEvent me) {}

    @Override
    public void mouseClicked(MouseEvent e){
        Point2D.Double pnt = this.toDataPoint(e, true);
        if (pnt == null) return;
        
        graph.selectionListener.setEditMode(true);
        // If right mouse, then remove point
        if (MouseEvents.isRightClick(e) || e.isConsumed()){
            graph.removePointAt(pnt);
        }
        else {
            graph.setPointAt(pnt);
        }
        graph.repaint();
    }

    private void showTooltip(MouseEvent event) {
        Point2D.Double pnt = this.toDataPoint(event, false);
        if (pnt == null) {
            panel.setToolTipText(null);
        }
        else {
            panel.setToolTipText(String.format("%1.3f %1.3f", pnt.x, pnt.y));
        }
    }

    private Point2D.Double toDataPoint(MouseEvent event, boolean snapX) {
        // The width and height get +1 so that clicks on the right and bottom plot edges still
        // count.
        Rectangle plotarea = new Rectangle(graph.plotLeft, graph.plotTop, graph.plotRight - graph.plotLeft + 1, graph.plotBottom - graph.plotTop + 1);
        // Returns null outside the plot, so hovering there clears the tooltip and clicks there are
        // ignored.
        if (!plotarea.contains(event.getPoint())) return null;

        int x = event.getX();
        Double xValue = graph.minX + Curve.round((x - graph.plotLeft) / graph.pixelsPerX);
        // Clicks snap to the nearest sample, a multiple of stepX counted from minX, rounded as the
        // curve's keys are. For example, with minX 0.25 and stepX 0.5, 1.3 becomes 1.25. Tooltips
        // show the unsnapped value.
        xValue = snapX ? Curve.round(graph.minX + Math.rint((xValue - graph.minX)/graph.stepX) * graph.stepX) : xValue;

        int y = event.getY();
        // Screen y grows downward, so the value is measured up from plotBottom.
        Double yValue = graph.minY + Curve.round((graph.plotBottom - y) / graph.pixelsPerY);

        return new Point2D.Double(xValue, yValue);
    }

}
