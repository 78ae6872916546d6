/*
 * Keeps the properties dialog's layer spinners in step with a shared vector of per-layer sizes.
 * Changing the layer count pads the vector and bounds the layer-number spinner. Picking a layer
 * number loads that layer's size into the size spinner. Editing the size writes it back into the
 * vector, which the dialog turns into the new layer sizes when OK is pressed.
 */
package plugins;

import java.util.Vector;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class Perceptron$1
  implements ChangeListener
{
  final JSpinner layerCountNum;
  final Vector layer_dims;
  final SpinnerNumberModel layer_idModel;
  final JSpinner layer_idNum;
  final JSpinner spinners_layer_dimNum;
  final SpinnerNumberModel spinners_layer_dimModel;
  final Perceptron perceptron;

  Perceptron$1(Perceptron perceptron, JSpinner layerCountNum, Vector layer_dims, SpinnerNumberModel layer_idModel, JSpinner layer_idNum, JSpinner spinners_layer_dimNum, SpinnerNumberModel spinners_layer_dimModel)
  {
    this.perceptron = perceptron;
    this.layerCountNum = layerCountNum;
    this.layer_dims = layer_dims;
    this.layer_idModel = layer_idModel;
    this.layer_idNum = layer_idNum;
    this.spinners_layer_dimNum = spinners_layer_dimNum;
    this.spinners_layer_dimModel = spinners_layer_dimModel;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == layerCountNum)
    {
      // update the "set layer dim" spinner max
      int count = ((Integer)this.layerCountNum.getValue()).intValue();

      // The vector is only grown here, never trimmed: raising the count from 2 to 4 turns [3,5]
      // into [3,5,1,1], while lowering it keeps the extra entries.
      while (this.layer_dims.size() < count)
        this.layer_dims.add(Integer.valueOf(1));

      // Both setMaximum and setValue on this model make layer_idNum fire its own change event, so
      // the branch below reloads the size shown for the selected layer.
      this.layer_idModel.setMaximum(count);
      if (((Integer)this.layer_idModel.getValue()).intValue() > count)
        this.layer_idModel.setValue(count);
    }
    else if (e.getSource() == layer_idNum)
    {
      // update the set-value box if we select a new index
      Integer id = (Integer)this.layer_idModel.getValue();
      // Layer numbers are 1-based. Setting the size spinner fires the third branch, which writes
      // the same size back into the same slot.
      this.spinners_layer_dimNum.setValue(this.layer_dims.elementAt(id.intValue() - 1));
    }
    else if (e.getSource() == spinners_layer_dimNum)
    {
      // store the new layer dimension if it has been set
      Integer dim = (Integer)this.spinners_layer_dimModel.getValue();
      Integer id = (Integer)this.layer_idModel.getValue();
      // The size is stored under whichever layer number is selected at the moment of the edit.
      this.layer_dims.setElementAt(dim, id.intValue() - 1);
    }
  }
}
