package plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nova.common.SourceIndex;
import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocBlock;
import nova.visual.view.DocView;
import nova.visual.view.SpinnerRecEditor;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

/**
 * Block with no inputs and one output per row; each output is a constant set by its own spinner.
 * The row values are kept as the space-separated Value property.
 */
public class SigGen extends DocBlock implements ChangeListener {
   
   private static final String VALUE_KEY = "Value";
   private static final String ROWS_KEY = "rows";
   private static final String RANGE_KEY = "range";
   private static final int ZERO_INDEX = 0;
   private static final int ROW_HEIGHT = 25;

   private SigGenView view;
   int rowCount = 1;
   double values[];

   /**
    * start is ignored, so labels always run from Out0 to Out(count-1). For count 3 this gives
    * Out0, Out1 and Out2.
    */
   public static String[] LABELS(Integer start, Integer count) {
      String[] labels = new String[count];
      for (int i = 0; i < count; ++i) {
         labels[i] = String.format("Out%d", i);
      }
      return labels;
   }   
   
// ========================================================================
// CONSTRUCTORS

   /**
    * Creates a Generator component with the given parameters.
    */
   public SigGen(String s, Integer i, NVFrame f) {
      super(s, i, f);
      // The default Value and rows properties are stored before initNew, so they exist while the
      // block is set up.
      initDefaults();
      initNew();
   }

   /**
    * Creates a Generator component with the given parameters.
    */
   public SigGen(String s, Integer i, DocState d, NVFrame f) {
      super(s, i, d, f);
      initDefaults();
      initFromState(d);
   }


   
   /**
    * Writes one "0.0" per row. With rowCount 1 this gives Value "0.0" and rows "1".
    */
   public void initDefaults() {
      // store the default properties
      StringBuffer valuesBuf = new StringBuffer();
      for (int i = 0; i < rowCount; ++i) {
         valuesBuf.append(Double.toString(0.0)).append(" ");
      }
      String[] state = {VALUE_KEY, valuesBuf.toString().trim(), 
            ROWS_KEY, Integer.toString(rowCount)
      };
      super.setProperties(state);
      setMenuOptions(new String[]{"Properties..."}); // adds editing menu option
   }

   public void loadProperties() {
      // The rows property sets the array size. Value tokens beyond it are ignored, and missing
      // tokens become 0. For rows 3 and Value "1.5 2" the values are 1.5, 2.0 and 0.0. A
      // non-numeric token throws NumberFormatException.
      rowCount = getIntProperty(ROWS_KEY);
      values = new double[rowCount];
      // The range the values were saved in, as "min max decimals", when the state holds one.
      String range = getProperty(RANGE_KEY);
      if (range != null) {
         String[] r = range.split(" ");
         rangeSpec.min = Double.parseDouble(r[0]);
         rangeSpec.max = Double.parseDouble(r[1]);
         rangeSpec.decimals = Integer.parseInt(r[2]);
      }
      
      setPortLabels(LABELS(ZERO_INDEX, rowCount));
      
      // initialize values from the stored property
      String valuesString = getProperty(VALUE_KEY);
      StringTokenizer tokens = new StringTokenizer(valuesString);
      for (int i = 0; i < rowCount; ++i) {
         double v = 0; 
         if (tokens.hasMoreElements()) {
            v = Double.parseDouble(tokens.nextToken());
         }
         values[i] = v;
      }
      
      // store the values
      saveValues();
   }

   public static String info = "Signal Generator";
   public static String icon = "siggen.gif";

// ========================================================================
// SIMULATION METHODS

   /**
    * Returns the value of the row given by the source index of the context.
    * @return a Double
    */
   public Double sampleValue(double t, int inPortIdx, ValueContext context) {
      // The context source must be a SourceIndex whose index is below rowCount. The row comes from
      // it, not from inPortIdx.
      SourceIndex src = (SourceIndex)context.getSource();
      return values[src.getIndex()];
   }

   /**
    * Every change is written straight back to the Value property.
    */
   public void setValue(double v, int rowIndex) {
      values[rowIndex] = v;
      saveValues();
   }

   public String getTypeName() {
      return "SigGen";
   }

   // store all values in the "Value" property, and the range they lie in
   private void saveValues() {
      StringBuffer valueBuffer = new StringBuffer();
      for (int i = 0; i < rowCount; ++i) {
         valueBuffer.append(Double.toString(values[i])).append(" ");
      }
      String[] state = {VALUE_KEY, valueBuffer.toString().trim(),
            RANGE_KEY, rangeSpec.min + " " + rangeSpec.max + " " + rangeSpec.decimals};
      super.setProperties(state);
   }

   public int getInputCount() {
      return 0;
   }

   public int getOutputCount() {
      return rowCount;
   }

   public Double getDefaultValue(int i) {
      return 0.0;
   }

   public Dimension getBlockSize() {
      // For example, 3 rows give 100 x 95.
      return new Dimension(100, 20 + rowCount * ROW_HEIGHT);
   }

   public Color getColor() {
      return Color.orange;
   }

   // ========================================================================
   // ============= Code to support adjustment of number of rows =============

   private static final int[] portTypes = new int[]{2};

   int previousRowCount;
   /**
    * The default range is 0 to 100 with 2 decimals, which gives a spinner step of 0.01.
    */
   SpinnerRec rangeSpec = new SpinnerRec(this, 0, 100, 2);

   /**
    * Responds to a range or row count change: values outside the range are
    * reset to the middle of the range, and the values are resized to the
    * current number of rows.
    */
   public void resizeValues() {
      // The midpoint, 50.0 for the default range, replaces out-of-range values and fills new rows.
      // Only the first min(rowCount, previousRowCount) values are kept, so previousRowCount must
      // hold the size values had. It is 0 before the first editRows, so then every row takes the
      // midpoint. With range 0..100, rows going from 2 to 3 and values [20, 150], the result is
      // [20, 50, 50].
      double newDefault = (rangeSpec.min + rangeSpec.max) / 2;
      double newValues[] = new double[rowCount];
      for (int i = 0; i < Math.min(rowCount, previousRowCount); i++) {
         if (values[i] < rangeSpec.min || values[i] > rangeSpec.max) {
            values[i] = newDefault;
         }
         newValues[i] = values[i];
      }
      if (rowCount > previousRowCount) {
         for (int i = previousRowCount; i < rowCount; i++) {
            newValues[i] = newDefault;
         }
      }
      values = newValues;
      saveValues();
   }

   // ========================================================================
   // ============ Code to come up with Initial number of rows ===============

   public int getRowCount() {
      return rowCount;
   }

   public void editRows(int index) {
      // Get rows
      SpinnerNumberModel rowModel = new SpinnerNumberModel(rowCount, 1, 1000, 1);
      JSpinner rowSpinner = new JSpinner(rowModel);
      rowSpinner.setValue(rowCount);
      JLabel rowLabel = new JLabel("Rows");
      JPanel rowPanel = new JPanel();
      rowPanel.add(rowLabel);
      rowPanel.add(rowSpinner);

      // Range editor
      SpinnerRecEditor rangeEditor = new SpinnerRecEditor(null, rangeSpec);
      
      // Combine controllers
      Box dialogPanel = Box.createVerticalBox();
      dialogPanel.add(rowPanel);
      dialogPanel.add(rangeEditor);
      
      // Get Param
      if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
         getDialogParent(), dialogPanel, "Set Spinner Parameters",
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)) {
         return;
      }

      // stop the simulation while the properties are modified
      getController().stopSim();

      // Done
      previousRowCount = rowCount; // Keeps track of the change in the numbers of rows
      rowCount = ((Integer) rowSpinner.getValue()).intValue();
      setProperty(ROWS_KEY, rowCount);
      // Runs after rowCount is updated, so a range change resizes values to the new row count.
      rangeEditor.applyChanges();
      notifyResized();
   }

   public int[] getPortTypes() {
      return portTypes;
   }

   public Dimension getDisplaySize() {
      // For example, 3 rows give 114 x 99.
      return new Dimension(114,
            SigGenView.DEFAULT_ROW_HEIGHT * rowCount + 20 + 4);
   }

   public DocView createView(ViewContext context) {
      view = new SigGenView(this, context);
      return view;
   }

   /**
    * Handles changes to the state of a spinner.
    */
   @Override
   public void stateChanged(ChangeEvent e) {
      // The row is found by identity against the view's spinners, so view must exist. The cast
      // relies on the spinners holding Double values.
      JSpinner spinner = (JSpinner) e.getSource();
      for (int i = 0; i < rowCount; ++i) {
         if (spinner == view.spinners[i]) {
            setValue(((Double) spinner.getValue()).doubleValue(), i);
         }
      }
   }

   public Object getOutputValue(int i) {
      return getDefaultValue(i);
   }

   @Override
   public Object evaluate(double t, int portNo, ValueContext context) {
      // portNo is passed on but sampleValue takes the row from the context.
      return sampleValue(t, portNo, context);
   }

   public ViewComponent createViewComponent(ViewContext context) {
      return createView(context);
   }
}
