/*
 * Default activation, tanh of beta times the input: beta 2 and input 0.5 give tanh(1), about 0.76.
 */
package plugins;

class Perceptron$2
  implements Perceptron$ActivationFun
{
  final Perceptron perceptron;

  Perceptron$2(Perceptron perceptron)
  {
    this.perceptron = perceptron;
  }

  @Override
  public Double apply(Double input, Double beta)
  {
    return Double.valueOf(Math.tanh(beta.doubleValue() * input.doubleValue()));
  }
}
