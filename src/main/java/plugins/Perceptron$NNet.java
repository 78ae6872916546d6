/*
 * Holds the evaluable network as a grid of neuron objects, one row per layer, built from a
 * three-deep weights array and per-layer betas. updateWeights swaps in fresh parameters at each
 * step without rebuilding. forward pushes an input vector through the layers and returns every
 * layer's values. The accessors let the views read a neuron's last input sum, output, weights and
 * beta.
 */
package plugins;

import java.util.Arrays;

class Perceptron$NNet
  implements Cloneable
{
  private Integer layerCount;
  private Integer[] layerDims;
  private Perceptron$PNode[][] nodes;
  final Perceptron perceptron;

  public Perceptron$NNet(Perceptron perceptron, Integer layerCount, Integer[] dims, Double[][][] weights, Number[] betas, boolean hiddenTanh, boolean outputTanh, Perceptron$ActivationFun activation)
  {
    this.perceptron = perceptron;
    this.layerCount = layerCount;
    this.layerDims = dims;
    this.nodes = new Perceptron$PNode[this.layerCount.intValue()][];

    // loop over weights matrix and betas array
    for (int i = 0; i < this.layerCount.intValue(); i++) {
      this.nodes[i] = new Perceptron$PNode[this.layerDims[i].intValue()];
      for (int j = 0; j < this.layerDims[i].intValue(); j++) {
        // One beta per layer is shared by all its nodes, and a null beta selects the sign step.
        // Example: 2 layers, betas [1.5, 2], hiddenTanh false and outputTanh true give layer 0 a
        // step and layer 1 beta 2.0.
        Double beta = (betas == null) || (i >= betas.length) ? null : Double.valueOf(betas[i].doubleValue());
        if (beta != null) {
          if ((!hiddenTanh) && (i < this.layerCount.intValue() - 1)) beta = null;
          else if ((!outputTanh) && (i == this.layerCount.intValue() - 1)) beta = null;
        }
        // weights[i][j] must exist for every node the layer sizes call for; its length sets the
        // node's bias plus input count.
        this.nodes[i][j] = new Perceptron$PNode(perceptron, weights[i][j], 
          beta, activation);
      }
    }
  }

  public Perceptron$NNet copyNet()
  {
    Perceptron$NNet res = null;
    try {
      res = (Perceptron$NNet)super.clone();

      // fix arrays, clone() just gives refs to new
      res.layerDims = Arrays.copyOf(this.layerDims, this.layerDims.length);
      // Only the row arrays are copied; both nets still point at the same neuron objects.
      res.nodes = new Perceptron$PNode[this.nodes.length][];
      for (int i = 0; i < this.nodes.length; i++) {
        res.nodes[i] = 
          Arrays.copyOf(this.nodes[i], this.nodes[i].length);
      }
    }
    catch (CloneNotSupportedException e)
    {
      // If cloning fails, the trace is printed and null is returned.
      e.printStackTrace();
    }
    return res;
  }

  // refreshes parameters of the existing network so that
  // evaluation can be performed without re-allocating
  public void updateWeights(Double[][][] weights, Number[] betas)
  {
    for (int i = 0; i < this.layerCount.intValue(); i++) {
      Double beta = (betas == null) || (i >= betas.length) ? null : Double.valueOf(betas[i].doubleValue());
      if (beta != null) {
        // Same beta rules as the constructor, but the hidden and output flags are read from the
        // perceptron as they stand now.
        if ((!this.perceptron.hiddenTanh) && (i < this.layerCount.intValue() - 1)) beta = null;
        else if ((!this.perceptron.outputTanh) && (i == this.layerCount.intValue() - 1)) beta = null;
      }
      // Arrays are installed as given, not copied; weights must reach at least as many layers and
      // nodes as this net has.
      for (int j = 0; j < this.layerDims[i].intValue(); j++)
        this.nodes[i][j].setParams(weights[i][j], beta);
    }
  }

  public Double getOutput(int layer, int node) {
    // Out-of-range positions read as 0.0 here, and as false or null below, because the view's grid
    // has rows beyond the smaller layers.
    return (layer < this.nodes.length) && (node < this.nodes[layer].length) ? 
      this.nodes[layer][node].getOutput().doubleValue() : 0.0D;
  }

  public Double getInput(int layer, int node) {
    return (layer < this.nodes.length) && (node < this.nodes[layer].length) ? 
      this.nodes[layer][node].getInput().doubleValue() : 0.0D;
  }

  public boolean hasBeta(int layer, int node) {
    return (layer < this.nodes.length) && (node < this.nodes[layer].length) ? 
      this.nodes[layer][node].hasBeta() : false;
  }

  public Double getBeta(int layer, int node) {
    return (layer < this.nodes.length) && (node < this.nodes[layer].length) ? 
      this.nodes[layer][node].getBeta().doubleValue() : 0.0D;
  }

  public Double[] getWeights(int layer, int node) {
    return (layer < this.nodes.length) && (node < this.nodes[layer].length) ? 
      this.nodes[layer][node].getWeights() : null;
  }

  // main evaluation method
  public Double[][] forward(Double[] invec) {
    Double[][] outVecs = new Double[this.layerCount.intValue() + 1][];
    // Row 0 copies the first inputDim entries; an input array shorter than that throws an index
    // error here.
    outVecs[0] = new Double[this.perceptron.inputDim.intValue()];
    for (int j = 0; j < this.perceptron.inputDim.intValue(); j++)
      outVecs[0][j] = invec[j];
    for (int i = 0; i < this.layerCount.intValue(); i++) {
      outVecs[(i + 1)] = new Double[this.layerDims[i].intValue()];
      for (int j = 0; j < this.layerDims[i].intValue(); j++) {
        // The first layer gets the array as passed, so its full length, not inputDim, sets how
        // many weights each node reads; later layers get the previous layer's outputs.
        outVecs[(i + 1)][j] = this.nodes[i][j].evaluate(invec);
      }
      invec = outVecs[(i + 1)];
    }
    // The result has layerCount + 1 rows: inputDim 3 and layer sizes [2, 1] give rows of length 3,
    // 2 and 1.
    return outVecs;
  }

  @Override
  public Object clone() {
    return copyNet();
  }
}
