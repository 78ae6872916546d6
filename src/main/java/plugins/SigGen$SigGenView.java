/*
 * Shows one number spinner per row of the owning SigGen, stacked in a one-column grid inside a
 * padded, lowered bevel border. build() discards all components and recreates the spinners from
 * owner.values and owner.rangeSpec, and the owner listens to every spinner so that edits reach it.
 * refresh() reuses the existing spinners when the row count is unchanged and rebuilds otherwise.
 */
package plugins;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;

import nova.Nova;
import nova.visual.view.ViewContext;

class SigGenView extends nova.visual.view.DocView {
   
   private static final long serialVersionUID = 1L;
   public static final int DEFAULT_WIDTH = 90;
   public static final int DEFAULT_ROW_HEIGHT = 25;
   private SpinnerNumberModel spinnerModels[];
   JSpinner spinners[];
   final SigGen owner;

   public SigGenView(SigGen owner, ViewContext context) {
      super(context);
      this.owner = owner;
      build();
   }
   
   
   public void build() {
      removeAll();
      this.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 10, 10),
            BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
      this.setLayout(new java.awt.GridLayout(owner.rowCount, 1, 0, 0));  // one col, no vgap, no hgap
      spinners = new JSpinner[owner.rowCount];
      spinnerModels = new SpinnerNumberModel[owner.rowCount];
      for (int i = 0; i < owner.rowCount; ++i) {
         // The step is 10 to the power of minus decimals, so 2 decimals gives 0.01;
         // SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so each
         // value must already lie in the range.
         spinnerModels[i] = new SpinnerNumberModel(owner.values[i], owner.rangeSpec.min, owner.rangeSpec.max,
               Math.pow(10.0, -owner.rangeSpec.decimals));
         spinners[i] = new JSpinner(spinnerModels[i]);
         final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinners[i]);
         DecimalFormat format = editor.getFormat();
         // The editor's format takes its decimal separator and other symbols from Nova.locale
         // rather than the default locale.
         DecimalFormatSymbols symbols = new DecimalFormatSymbols(Nova.locale);
         format.setDecimalFormatSymbols(symbols);
         spinners[i].setEditor(editor);
         // stateChanged in the owner matches the event source against view.spinners and stores the
         // new value through setValue.
         spinners[i].addChangeListener(owner);
         add(spinners[i]);
      }
      validate();
      repaint();
   }


   /**
    * Assumes the arrays still match rowCount. Each bound change and setValue fire change events
    * back into the owner, which rewrites the Value property, so each value is taken first.
    */
   public void updateSpinners() {
      for (int i = 0; i < owner.rowCount; ++i) {
         double value = owner.values[i];
         spinnerModels[i].setMinimum(owner.rangeSpec.min);
         spinnerModels[i].setMaximum(owner.rangeSpec.max);
         spinnerModels[i].setStepSize(Math.pow(10.0, -owner.rangeSpec.decimals));
         spinners[i].setValue(value);
      }
   }
   
   
   public void refresh() {
      // editRows sets previousRowCount before it changes rowCount, so equal counts mean the arrays
      // still fit; otherwise the spinners are rebuilt.
      if (owner.rowCount == owner.previousRowCount) {
         updateSpinners();
      } else {
         build();
      }
      validate();
   }
}
