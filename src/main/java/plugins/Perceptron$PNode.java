/*
 * One neuron: it forms a bias plus a weighted sum of its inputs and passes the sum through either
 * the sign step or the activation function, keeping the last sum and output for display.
 */
package plugins;

class Perceptron$PNode
{
  private Double[] weights;
  private Double beta = null;
  private Double output = Double.valueOf(0.0D);
  private Double input = Double.valueOf(0.0D);
  private Perceptron$ActivationFun activation;
  final Perceptron perceptron;

  public Perceptron$PNode(Perceptron perceptron, Double[] coeffs, Double beta, Perceptron$ActivationFun activation)
  {
    this.perceptron = perceptron;
    this.weights = coeffs;
    this.beta = beta;
    this.activation = activation;
  }

  public void setParams(Double[] coeffs, Double beta) {
    // Arrays are kept by reference; the last sum and output stay as they are until the next
    // evaluate.
    this.weights = coeffs;
    this.beta = beta;
  }
  public Double getOutput() { return this.output; } 
  public Double getInput() { return this.input; } 
  public Double getBeta() { return this.beta; } 
  public Double[] getWeights() { return this.weights; } 
  public boolean hasBeta() {
    return this.beta != null;
  }

  public Double evaluate(Double[] invec) {
    // weights[0] is the bias, the rest weigh the inputs
    this.input = this.weights[0];

    // weights needs at least invec.length + 1 entries. Example: weights [0.5, 1, −2] and inputs
    // [1, 1] give a sum of −0.5.
    for (int i = 0; i < invec.length; i++) {
      this.input = Double.valueOf(this.input.doubleValue() + this.weights[(i + 1)].doubleValue() * invec[i].doubleValue());
    }

    // Without beta, −0.5 steps to −1, and a sum of 0 gives 1; with beta 1 and tanh the output is
    // about −0.46.
    this.output = (this.beta == null ? Double.valueOf(this.input.doubleValue() >= 0.0D ? 1.0D : -1.0D) : Double.valueOf(this.activation.apply(this.input, this.beta).doubleValue()));

    return this.output;
  }
}
