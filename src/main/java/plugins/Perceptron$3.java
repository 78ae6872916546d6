/*
 * Turns a script function into an activation by calling it with (input, beta) inside a Rhino
 * context, with the engine's global scope as scope and the perceptron's scope as this.
 */
package plugins;

import nova.script.Engine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;

class Perceptron$3
  implements Perceptron$ActivationFun
{
  final NativeFunction actFun;
  final Perceptron perceptron;

  Perceptron$3(Perceptron perceptron, NativeFunction actFun)
  {
    this.perceptron = perceptron;
    this.actFun = actFun;
  }

  @Override
  public Double apply(Double input, Double beta) {
    Context cx = Context.enter();
    Object[] args = { input, beta };
    // A failed call or a result that is not a Double ends in the catch; exit runs on both paths to
    // balance enter.
    try {
      Double result = (Double)this.actFun.call(cx, Engine.globalScope, this.perceptron.scope, args);
      Context.exit();
      return result;
    } catch (Exception e) {
      Context.exit();
      throw new RuntimeException("Something is wrong with the Activation Function");
    }
  }
}
