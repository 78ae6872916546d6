/*
 * Draws one neuron box inside a grid cell: its weighted input sum near the top and its output near
 * the bottom, each red when negative and blue otherwise. It also draws an activation icon and
 * either a step or a ramp icon, depending on whether the node has a beta. Values are read from the
 * owning perceptron's network at paint time, so the repaint after each evaluation shows the latest
 * numbers.
 */
package plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class Perceptron$GNode extends JPanel
{
  private static final int NODE_WIDTH = 50;
  private static final int NODE_HEIGHT = 40;
  private int layerIndex;
  private int nodeIndex;
  private FontMetrics metrics;
  final Perceptron perceptron;

  public Perceptron$GNode(Perceptron perceptron, int layerIndex, int nodeIndex)
  {
    super();
    this.perceptron = perceptron;
    this.layerIndex = layerIndex;
    this.nodeIndex = nodeIndex;
    this.metrics = getFontMetrics(Perceptron.TITLE_FONT);
    setPreferredSize(new Dimension(NODE_WIDTH, NODE_HEIGHT));
    setOpaque(false);
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    // Cells are laid out for the largest layer, so rows beyond this layer's size draw nothing;
    // nothing is drawn either before inputs exist or when visualization is off.
    if ((!this.perceptron.vizOn) || (this.perceptron.inputValues == null) || (this.nodeIndex >= this.perceptron.layerDims[this.layerIndex])) return;

    Graphics2D g = (Graphics2D)graphics;

    graphics.drawRoundRect(0, 0, 
      getWidth() - 1, getHeight() - 1, 10, 10);

    // get input and output from neural net
    if (this.perceptron.net != null)
    {
      Double output = this.perceptron.net.getOutput(this.layerIndex, 
        this.nodeIndex);
      Double input = this.perceptron.net.getInput(this.layerIndex, 
        this.nodeIndex);
      String outputLabel = String.format("%1.2f", output);
      String inputLabel = String.format("%1.2f", input);
      int opw = this.metrics.stringWidth(outputLabel);
      int ipw = this.metrics.stringWidth(inputLabel);
      Font cf = graphics.getFont();
      graphics.setFont(Perceptron.TITLE_FONT);
      Color c = graphics.getColor();
      // Index 0 of the sign colors is for negatives; zero counts as positive.
      graphics.setColor(Perceptron.SIGN_COLORS[(input.doubleValue() < 0.0D ? 0 : 1)]);
      // Labels are right-aligned: the input ends at x = 30 near the top, and the output ends 6
      // pixels short of the 50-pixel width near the bottom edge.
      g.drawString(inputLabel, 30 - ipw, 10);
      graphics.setColor(Perceptron.SIGN_COLORS[(output.doubleValue() < 0.0D ? 0 : 1)]);
      g.drawString(outputLabel, NODE_WIDTH - 6 - opw, NODE_HEIGHT - 2);
      graphics.setFont(cf);
      graphics.setColor(c);

      // draw activation function icon
      graphics.translate(5, 13);
      g.draw(Perceptron.ACT_FUN_ICON);
      // Each shift is undone right away, so the next translate and any later drawing start from
      // the box origin.
      graphics.translate(-5, -13);

      // draw activation function response
      graphics.translate(30, 15);
      // A node with a beta uses the activation function and shows the ramp; without one it uses
      // the sign step.
      if (this.perceptron.net.hasBeta(this.layerIndex, this.nodeIndex))
        g.draw(Perceptron.RAMP_ICON);
      else g.draw(Perceptron.STEP_ICON);
      graphics.translate(-30, -15);
    }
  }
}
