/*
 * Maps a node's weighted input sum and its beta to the node's output.
 */
package plugins;

abstract interface Perceptron$ActivationFun
{
  public abstract Double apply(Double input, Double beta);
}
