package plugins.graphterm;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * YAxisPanel draws the y axis beside the graph canvas.
 */

class YAxisPanel extends JPanel {
    final GraphPanel graph;

    public YAxisPanel(GraphPanel graph) {
        this.graph = graph;
        // Height 340 matches GraphCanvas, so this row-header view lines up with the plot; the
        // vertical scrollbar is disabled.
        setPreferredSize(new Dimension(GraphPanel.EXTRA_GAP, 340));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The axis is drawn 2 pixels inside the panel's right edge, next to the canvas.
        int yPos, xPos = GraphPanel.EXTRA_GAP - 2, stepLength;
        double labelVal;

        // Draw the y axis with its labelled ticks

        g.drawLine(xPos, graph.plotTop, xPos, graph.plotBottom);
        // Ticks are placed from plotBottom upward, pixelsPerYStep apart, while pos rises by rangeY
        // / yTicks. Each label's baseline sits on its tick.
        labelVal = graph.plotBottom;

        Font defaultFont = g.getFont();
        g.setFont(GraphPanel.AXIS_FONT);
        stepLength = GraphPanel.TICK_LENGTH;
        for (double pos = graph.minY; pos <= graph.maxY; pos = pos + (graph.rangeY/graph.yTicks)) {
            g.drawString(String.format("%6.1f", pos), 0, (int)labelVal);
            g.drawLine(xPos, (int)labelVal, xPos - stepLength, (int)labelVal);
            labelVal = labelVal - graph.pixelsPerYStep;
            // A flat curve (y-lo equal to y-hi) has its one tick.
            if (graph.rangeY == 0) break;
        }
        g.setFont(defaultFont);
    }
}
