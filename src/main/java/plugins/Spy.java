package plugins;

import java.awt.Dimension;

import javax.swing.JTextArea;

import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocBlock;
import nova.visual.doc.DocItem;
import nova.visual.doc.ItemType;
import nova.visual.doc.util.DocCopy;
import nova.visual.doc.util.Notifiable;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;
import nova.visual.view.display.DisplayEvent;

import org.mozilla.javascript.ConsString;

/**
 * Display block that shows the last accepted input and returns it as its value.
 */
public class Spy extends DocBlock implements Notifiable {

   public static final String SOURCE_KEY = "source";
   public static final String TARGET_KEY = "target";
   public static final String WEBLABEL_KEY = "weblabel";
   public static final Integer ZERO_INDEX = 0;
   public static final Integer ONE_INDEX = 1;
   public static final Integer PADDING = 5;

   public static String info = "Spy";
   public static String icon = "spy.png";
   
   public Object value = 0.0;    // Spy's value.
   public Double numberValue = 0.0;
   public JTextArea textArea;

   /**
    * The arguments are ignored. The labels are always In and Out.
    */
   public static final String[] LABELS(Integer start, Integer count) {
      return new String[]{"In", "Out"};
   }
   
   /**
    * Creates a Spy component with the given parameters.
    */
   public Spy(String s, Integer i, NVFrame f) {
      super(s, i, f);
      initNew();
   }

   /**
    * Creates a Spy component with the given parameters.
    */
   public Spy(String s, Integer i, DocState d, NVFrame f) {
      super(s, i, d, f);
      initFromState(d);
   }

   public void loadProperties() {
      itemType = ItemType.DISPLAY;
      setPortLabels(LABELS(ONE_INDEX, 1));
   }

   public Spy copy() {
      return new Spy(itemName, itemId, DocState.copyOf(docState), frame);
   }

   @Override
   public void clearDisplay() {
      textArea.setText("");
   }

   @Override
   public void resetState() {
      super.resetState();
      clearDisplay();
   }
   
// ========================================================================
// SIMULATION METHODS
   
   public void receiveInput(double t) {
      Object v = getInputValue(t, ZERO_INDEX);
      // Only Number, String and ConsString inputs are taken. Null and other types leave value
      // unchanged and update nothing.
      if (v != null && (v instanceof Number || v instanceof String || v instanceof ConsString)) {
         if (v instanceof String) {
            value = v;
         } else {
            // Otherwise, convert a ConsString to a String or a Number to a Double
            value = v instanceof ConsString ? v.toString() : Double.valueOf(((Number) v).doubleValue());
         }
         if (publisher != null) {
            getPublisher().publish(new DisplayEvent(this, ZERO_INDEX, value));
         }
         // The display receives the converted value.
         displayValue(1, displayFlag, value);
      }
   }
   
   public void acceptInput(Double d, DocBlock src) {
      // d is used as the time.
      receiveInput(d);
   }

// ========================================================================
// CODE FOR COPYING

   /**
    * Copies information from the block argument into this block.  For
    * this to work, the argument must be a block of the exact same type.
    */
   @Override
   public void copyFrom(DocItem b) {
      super.copyFrom(b);
      // b must be a Spy, or the cast throws ClassCastException. The value object is shared, not
      // copied.
      value = ((Spy) b).value;
      if (getPublisher() != null) {
         getPublisher().publish(new DisplayEvent(this, ZERO_INDEX, value));
      }
      displayValue(1, displayFlag, value);
   }

	/**
    * Stores the name of the connected source or target block in the
    * properties.
    */
   public void onConnected(DocItem source, int sourcePort, DocItem target, int targetPort) {
      // When this Spy is the target, the other end is its source.
      if (target.equals(this)) { // connect source block
         setProperty(SOURCE_KEY, source.getName());
      } else { // connect target block
         setProperty(TARGET_KEY, target.getName());
      }
   }

   public void onDisconnected(DocItem source, int sourcePort,
                              DocItem target,
                              int targetPort) {
      if (target.equals(this)) {
         // Disconnecting stores an empty name rather than removing the property.
         setProperty(SOURCE_KEY, "");
      } else {
         setProperty(TARGET_KEY, "");
      }
   }
   
   public void showValue(int p, Object v, boolean flag) {
      if (numberValue == null) {
         textArea.setText("");
      } else if (v instanceof String) {
         // textArea must already have been created by SpyView.build.
         textArea.setText((String) v);
      } else if (v instanceof Integer) {
         String labelText = String.format("%d", v);
         numberValue = ((Integer) v).doubleValue();
         textArea.setText(labelText);
      } else    // Double type
      {
         numberValue = (Double) v;
         // Values within 0.001 of their truncated integer are shown as integers. So 2.0004 shows
         // as "2", 2.5 as "2.500", and 3.9999 as "4.000", because intValue truncates it to 3.
         if (Math.abs(numberValue - numberValue.intValue()) < .001) {
            String labelText = String.format("%d", numberValue.intValue());
            textArea.setText(labelText);
         } else {
            String labelText = String.format("%1.3f", numberValue);
            textArea.setText(labelText);
         }
      }
      
      textArea.repaint();
   }
 

   /**
    * Returns the value of this Spy for a given input port and time.
    *
    * @return The value
    */
   @Override
   public Object getValue(double t, int portNo) {
      // t and portNo are ignored. The value is whatever was last accepted.
      return value;
   }

   /**
    * Block type that defines the functionality
    */
   public String getTypeName() {
      return "Spy";
   }

   /**
    * How many ports to display on the left side
    */
   public int getInputCount() {
      return 1;
   }

   /**
    * How many ports to display on the right side
    */
   public int getOutputCount() {
      return 1;
   }

   /**
    * The value returned for each output port
    */
   public Double getDefaultValue(int i) {
      return 0.0;
   }

   /**
    * Size of the block
    */
   public Dimension getBlockSize() {
      return new Dimension(95, 35);
   }

   /**
    * The block color is magenta
    */
   public java.awt.Color getColor() {
      return java.awt.Color.magenta;
   }

   public String getWebLabel() {
      return getProperty(WEBLABEL_KEY);
   }

   public void setWebLabel(String label) {
      setProperty(WEBLABEL_KEY, label);
   }

   public SpyView view;

   public DocView createView(ViewContext context) {
      view = new SpyView(this, context);
      return view;
   }

   public Object getOutputValue(int i) {
      return getDefaultValue(i);
   }

   @Override
   public DocBlock copyDoc() {
      return copy();
   }

   public DocCopy copyAsDocCopy() {
      return copy();
   }

   public ViewComponent createViewComponent(ViewContext context) {
      return createView(context);
   }

   public DocItem copyItem() {
      return copy();
   }

   @Override
   public Object clone() {
      return copy();
   }

}
