/*
 * One grid cell for a (layer, row) position. It holds the neuron box and writes the node's weights
 * above it and its beta below it. The node geometry getters convert the box position into the
 * parent panel's coordinates, which the main panel uses to attach wires.
 */
package plugins;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class Perceptron$NodePanel extends JPanel
{
  int layerIndex;
  int nodeIndex;
  int labelWidth;
  public Perceptron$GNode node;
  FontMetrics metrics;
  final Perceptron perceptron;

  public Perceptron$NodePanel(Perceptron perceptron, int layer, int index)
  {
    super(true);
    this.perceptron = perceptron;

    this.layerIndex = layer;
    this.nodeIndex = index;

    this.metrics = getFontMetrics(Perceptron.LABEL_FONT);
    // Width of the prefix, used to indent continuation lines so they line up under the first
    // weight.
    this.labelWidth = this.metrics.stringWidth("w = ");

    // The 30-pixel top inset leaves room for the weight text.
    setBorder(BorderFactory.createEmptyBorder(30, 0, 0, 0));
    setOpaque(false);

    this.node = new Perceptron$GNode(perceptron, layer, index);
    add(this.node);
  }

  public int getNodeX() {
    // Cell offset plus box offset, valid because cells are direct children of the main panel.
    return getX() + this.node.getX();
  }
  public int getNodeY() { return getY() + this.node.getY(); } 
  public int getNodeWidth() { return this.node.getWidth(); } 
  public int getNodeHeight() { return this.node.getHeight(); }

  @Override
  public void paintComponent(Graphics graphics)
  {
    super.paintComponent(graphics);

    // Rows beyond this layer's size stay blank, as in the neuron box.
    if ((!this.perceptron.vizOn) || (this.perceptron.inputValues == null) || (this.perceptron.net == null) || (this.nodeIndex >= this.perceptron.layerDims[this.layerIndex])) return;

    // grab the weights for the corresponding node
    Double[] weights = this.perceptron.net.getWeights(this.layerIndex, this.nodeIndex);
    if (weights == null) return;

    Font curr = graphics.getFont();
    graphics.setFont(Perceptron.LABEL_FONT);

    int h = 18;
    // Three weights per line, 12 pixels apart: 5 weights print "w = a,b,c," at y 18 and "d,e" at y
    // 30.
    for (int i = 0; i < weights.length; i += 3) {
      StringBuffer sb = i == 0 ? new StringBuffer("w = ") : new StringBuffer();
      int bound = Math.min(weights.length, i + 3);
      for (int j = i; j < bound; j++) {
        sb.append(String.format("%1.2f", weights[j]));
        if (j < weights.length - 1) sb.append(",");
      }
      graphics.drawString(sb.toString(), i == 0 ? 
        10 : 10 + this.labelWidth, h);
      h += 12;
    }

    if (this.perceptron.net.hasBeta(this.layerIndex, this.nodeIndex)) {
      String beta = String.format("%1.2f", this.perceptron.net.getBeta(this.layerIndex, this.nodeIndex));
      // Beta sits a quarter of the way across the bottom edge, for nodes that use the activation
      // function.
      graphics.drawString("beta = " + beta, getWidth() / 4, 
        getHeight() - 1);
    }

    graphics.setFont(curr);
  }
}
