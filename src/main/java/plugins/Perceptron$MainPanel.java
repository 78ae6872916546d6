/*
 * Paints the wiring behind the grid of node cells: input lines entering on the left, output lines
 * leaving on the right, short fan-in stubs into every node, links from each node to the next
 * column, and one vertical grouping line per column. It reads the cell array that the view creates
 * and fills, using each cell's geometry to place wires. Each value is mapped to a color between
 * red for −1 and blue for +1. Nothing is drawn until visualization is on and input values exist.
 */
package plugins;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class Perceptron$MainPanel extends JPanel
{
  FontMetrics metrics;
  Perceptron$NodePanel[][] nodePanels;
  final Perceptron perceptron;

  public Perceptron$MainPanel(Perceptron perceptron, Perceptron$NodePanel[][] panels)
  {
    super();
    this.perceptron = perceptron;

    // Left inset 20 + 100/2 = 70 pixels leaves room for the input wires and labels; the right
    // inset is 100/2 − 20 = 30.
    setBorder(BorderFactory.createEmptyBorder(0, 20 + 
      Perceptron.NODE_SPACING_X / 2, 0, Perceptron.NODE_SPACING_X / 2 - 20));

    this.nodePanels = panels;

    this.metrics = getFontMetrics(Perceptron.LABEL_FONT);
  }

  @Override
  public void paintComponent(Graphics graphics) {
    // make sure we are expected
    if ((!this.perceptron.vizOn) || (this.perceptron.inputValues == null)) return;

    // develop offsets for lines of inputs and outputs
    int step = getHeight() / this.perceptron.inputDim.intValue();
    int y = step / 2;
    // The first input line's y, used below as the upper end of layer 0's grouping line.
    int firstInY = y;
    final int inStartX = 10;

    // draw lines representing input signals
    Font currFont = graphics.getFont();
    Color curr = graphics.getColor();
    graphics.setFont(Perceptron.TITLE_FONT);

    for (int i = 0; i < this.perceptron.inputDim.intValue(); i++) {
      graphics.setColor(valueToColor(this.perceptron.inputValues[i]));
      graphics.drawLine(inStartX, y, 
        this.nodePanels[0][0].getX(), y);
      String label = String.format("%1.2f", this.perceptron.inputValues[i]);
      // The value is right-aligned to end at x = 35, just above its line.
      graphics.drawString(label, inStartX + 25 - this.metrics.stringWidth(label), y - 2);
      y += step;
    }
    // y of the last input line, the lower end of column 0's grouping line.
    int maxInY = y - step;

    // figure out number of output nodes and lines needed
    int rows = this.perceptron.layerDims[(this.perceptron.layerCount - 1)];
    // Output lines use the size of the last layer, spaced the same way along the right edge.
    step = getHeight() / rows;
    int z = step / 2;

    // for each node, draw a line for its output
    for (int i = 0; i < rows; i++) {
      // Colors and labels come from the last row of the stored layer values; a missing entry is
      // labeled 0.00.
      if ((this.perceptron.layerValues != null) && 
        (i < this.perceptron.layerValues[(this.perceptron.layerValues.length - 1)].length))
        graphics.setColor(valueToColor(this.perceptron.layerValues[(this.perceptron.layerValues.length - 1)][i]));
      graphics.drawLine(getWidth() - 35, z, getWidth() - 5, z);

      // draw a line joining the last node to this output
      Perceptron$NodePanel node = this.nodePanels[i][(this.perceptron.layerCount.intValue() - 1)];
      graphics.drawLine(node.getNodeX() + node.getNodeWidth(), 
        node.getNodeY() + node.getNodeHeight() / 2, getWidth() - 35, z);
      String label = String.format("%1.2f", new Object[] { Double.valueOf((this.perceptron.layerValues != null) && (i < this.perceptron.layerValues[(this.perceptron.layerValues.length - 1)].length) ? this.perceptron.layerValues[(this.perceptron.layerValues.length - 1)][i].doubleValue() : 0.0D) });
      int w = this.metrics.stringWidth(label);
      graphics.drawString(label, 
        getWidth() - 10 - w, z - 2);
      z += step;
    }
    graphics.setColor(curr);

    Vector colors = new Vector();

    // draw connecting lines between panels
    for (int i = 0; i < this.perceptron.layerCount.intValue(); i++)
    {
      colors.clear();

      // loop over destination nodes
      int maxCY, minCY;
      // minCY and maxCY start at mid-height and widen to the highest and lowest stub drawn in this
      // column.
      minCY = maxCY = getHeight() / 2;
      int dx = this.nodePanels[0][i].getX();
      for (int j = 0; j < this.nodePanels.length; j++) {
        if (j < this.perceptron.layerDims[i].intValue()) {
          Perceptron$NodePanel node = this.nodePanels[j][i];
          int cy = node.getNodeY() + node.getNodeHeight() / 2;
          int nx = node.getX();
          int cx = node.getNodeX();
          // One stub per source: the inputs for the first column, otherwise the nodes of the
          // previous layer.
          int srcHeight = i == 0 ? this.perceptron.inputValues.length : this.perceptron.layerDims[(i - 1)].intValue();

          // offsets for drawing lines
          step = srcHeight < 9 ? 2 : 1;
          int inc = step * 2;
          int bound = cy - step * srcHeight;
          y = bound;
          if (y < minCY) minCY = y;
          for (int k = 0; k < srcHeight; k++) {
            // Each stub takes the color of the value feeding it, either the input itself or the
            // previous layer's output.
            Color c = valueToColor(i == 0 ? this.perceptron.inputValues[k] : 
              this.perceptron.net.getOutput(i - 1, k));
            colors.add(c);
            graphics.setColor(c);
            graphics.drawLine(nx, y, cx, y);
            y += inc;
          }
          // After the loop y is one inc past the last stub, so y − inc records the last stub's
          // height.
          if (y > maxCY) maxCY = y - inc;

          // draw line to next set of panels
          if (i != this.perceptron.layerCount.intValue() - 1) {
            int sx = node.getNodeX() + node.getNodeWidth();
            int ex = this.nodePanels[0][(i + 1)].getX();
            graphics.setColor(valueToColor(this.perceptron.net.getOutput(i, j)));
            graphics.drawLine(sx, cy, ex, cy);
          }
        }
      }

      // compute source and dest max and min heights for the grouping line
      double smax = maxInY;
      if (i > 0) {
        Perceptron$NodePanel src = this.nodePanels[(this.perceptron.layerDims[i - 1] - 1)][(i - 1)];
        smax = src.getNodeY() + src.getNodeHeight() / 2;
      }
      int dmax = (int)Math.max(maxCY, smax);
      double smin = firstInY;
      if (i > 0) {
        Perceptron$NodePanel src = this.nodePanels[0][(i - 1)];
        smin = src.getNodeY() + src.getNodeHeight() / 2;
      }
      int dmin = (int)Math.min(minCY, smin);

      // average color of the lines drawn above
      graphics.setColor(averageColor(colors));
      // Its color is the mean of all stub colors gathered for this column.
      graphics.drawLine(dx, dmin, dx, dmax);
    }
    graphics.setFont(currFont);
    graphics.setColor(curr);
  }

  /**
   * Maps −1 to the first sign color, +1 to the second and 0 to the midpoint: with red and blue, 0
   * gives (127, 0, 127).
   */
  private Color valueToColor(Double x)
  {
    // interpolate between the two sign colors
    double addon = (x.doubleValue() + 1.0D) / 2.0D;
    double dim = 1.0D - addon;
    Color c1 = Perceptron.SIGN_COLORS[0];
    Color c2 = Perceptron.SIGN_COLORS[1];
    return new Color((int)(dim * c1.getRed() + addon * c2.getRed()), 
      (int)(dim * c1.getGreen() + addon * c2.getGreen()), 
      (int)(dim * c1.getBlue() + addon * c2.getBlue()));
  }

  /**
   * Integer mean of each channel over the given colors.
   */
  private Color averageColor(Vector colors) {
    int r = 0; int b = 0; int g = 0;
    for (Iterator i = colors.iterator(); i.hasNext(); ) {
      Color c = (Color)i.next();
      r += c.getRed();
      g += c.getGreen();
      b += c.getBlue();
    }
    r /= colors.size();
    g /= colors.size();
    b /= colors.size();
    return new Color(r, g, b);
  }
}
