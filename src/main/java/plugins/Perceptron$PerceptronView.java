/*
 * The perceptron's view on the canvas, rebuilt when the layer shape or the visualization switch
 * changes. With visualization on, it places a main panel holding a grid of node cells, maxDim rows
 * by layerCount columns. It gives the main panel the same cell array, so the wire drawing can find
 * each cell.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

public class Perceptron$PerceptronView extends DocView
{
  private Perceptron$MainPanel mainPane;
  private int rowCount;
  private int columnCount;
  private Perceptron$NodePanel[][] nodePanels;
  final Perceptron perceptron;

  public Perceptron$PerceptronView(Perceptron perceptron, ViewContext vc)
  {
    super(vc);
    this.perceptron = perceptron;
    rebuild();
  }

  public void rebuild()
  {
    removeAll();
    // With visualization off, the view is just a raised bevel with no children.
    if (!this.perceptron.vizOn) {
      setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      return;
    }

    setBorder(
      BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(Perceptron.PADDING, Perceptron.PADDING, Perceptron.PADDING, Perceptron.PADDING), 
      BorderFactory.createBevelBorder(
      BevelBorder.LOWERED)));

    // With no layers, or a largest layer size of 0, there is nothing to lay out.
    if ((this.perceptron.layerCount.intValue() == 0) || (this.perceptron.maxDim.intValue() == 0)) return;

    // create the drawing container
    this.rowCount = this.perceptron.maxDim;
    this.columnCount = this.perceptron.layerCount;

    // The array starts empty and is filled by layoutNodes below; the main panel keeps the same
    // reference.
    this.nodePanels = new Perceptron$NodePanel[this.rowCount][this.columnCount];
    this.mainPane = new Perceptron$MainPanel(this.perceptron, this.nodePanels);
    this.mainPane.setBackground(this.perceptron.getBackgroundColor());

    setLayout(new BorderLayout());
    add(this.mainPane, BorderLayout.CENTER);
    layoutNodes();
    repaint();
  }

  public void layoutNodes() {
    // Cells are added row by row into a grid of columnCount columns, so cell [i][j] appears at row
    // i, column j and shows node i of layer j.
    this.mainPane.setLayout(new GridLayout(0, this.columnCount, 0, 0));
    for (int i = 0; i < this.rowCount; i++) {
      for (int j = 0; j < this.columnCount; j++) {
        this.nodePanels[i][j] = new Perceptron$NodePanel(this.perceptron, j, i);
        // Each cell is 100 pixels wide and nodeHeight tall; nodeHeight grows with the number of
        // weights per node.
        this.nodePanels[i][j].setPreferredSize(new Dimension(Perceptron.NODE_SPACING_X.intValue(), this.perceptron.nodeHeight.intValue()));

        this.mainPane.add(this.nodePanels[i][j]);
      }
    }
    validate();
  }
}
