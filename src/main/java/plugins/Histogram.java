/*
 * Counts input samples into equal-width buckets between the Low and High properties, and exposes
 * each bucket's count on its own output port after the single input port. The bucket count, low
 * and high live in document properties; prepare copies them into fields and allocates the
 * counters, so it has to run before update, clearState or getValue. A numeric input adds one
 * sample per step, while an array input replaces the counts with a histogram of that array.
 * HistogramView edits the three properties.
 */
package plugins;

import java.awt.Color;
import java.awt.Dimension;

import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.VisualDocument;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.NativeArray;

public class Histogram extends VisualDocument {
  private static final int DEFAULT_BINS = 1;

  private static final int INPUT_INDEX = 0;

  private static final double DEFAULT_LOW = 49;

  private static final double DEFAULT_HIGH = 51;

  private static final String BINS_KEY = "Bins";

  private static final String LOW_KEY = "Low";

  private static final String HIGH_KEY = "High";

  public static String icon = "histogram.gif";

  public static String info = "Histogram";

  private int[] bucketCounts;

  private double lowValue;

  private double highValue;

  private double bucketWidth;

  private int bucketTotal;

  /**
   * Builds port labels with "In" first, then Bkt_00, Bkt_01 and so on; offset 1 and count 3 give
   * In, Bkt_00, Bkt_01, Bkt_02.
   */
  public static String[] LABELS(Integer offset, Integer count) {
    String[] labels = new String[count + offset];
    labels[0] = "In";
    for (int i = 0; i < count; i++) {
      labels[i + 1] = "Bkt_" + String.format("%02d", i);
    }
    return labels;
  }

  public Histogram(String name, Integer id, NVFrame frame) {
    super(name, id, frame);
    initDefaults();
    initProperties();
  }

  public Histogram(String name, Integer id, DocState state, NVFrame frame) {
    super(name, id, state, frame);
    initDefaults();
    loadState(state);
  }

  public void initDefaults() {
    setDefaults(new String[] { BINS_KEY, Integer.toString(DEFAULT_BINS), LOW_KEY,
        Double.toString(DEFAULT_LOW), HIGH_KEY, Double.toString(DEFAULT_HIGH) });
  }

  public void prepare() {
    bucketTotal = getBins();
    lowValue = getLow();
    highValue = getHigh();
    // With the defaults 49 and 51 and one bucket, the width is 2; with two buckets it is 1, giving
    // [49,50) and [50,51).
    bucketWidth = (highValue - lowValue) / bucketTotal;
    bucketCounts = new int[bucketTotal];
    for (int i = 0; i < bucketCounts.length; i++) {
      bucketCounts[i] = 0;
    }
    setLabels(LABELS(getInputCount(), getOutputCount()));
  }

  public String getTypeName() {
    return "Histogram";
  }

  public void setBinCount(Integer binCount) {
    setBins(binCount);
  }

  /**
   * Always one input port.
   */
  public int getInputCount() {
    return 1;
  }

  public int getOutputCount() {
    return getBins();
  }

  public Double getItemValue(int ix) {
    return 0.0;
  }

  @Override
  public void clearState() {
    for (int i = 0; i < bucketCounts.length; i++) {
      bucketCounts[i] = 0;
    }
  }

  public Dimension getDefaultSize() {
    return new Dimension(200, 100);
  }

  public Color getColor() {
    return Color.orange;
  }

  public void update(double t) {
    // The time 0 is ignored and the input function is not evaluated.
    if (t == 0.) {
      return;
    }
    Object fnOut = evaluateInput(t, INPUT_INDEX, ValueContext.getDefault());
    if (fnOut == null) {
      return;
    }
    if (fnOut instanceof Number) {
      countSample(((Number)fnOut).doubleValue());
    }
    else if (fnOut instanceof NativeArray) {
      // An array input clears the earlier counts first, so the outputs describe only this array;
      // elements that are not numbers are skipped.
      Object[] array = ((NativeArray)fnOut).toArray(new Object[0]);
      clearState();
      for (int i = 0; i < array.length; i++) {
        if (array[i] instanceof Number)
          countSample(((Number) array[i]).doubleValue());
      }
    }
  }

  /**
   * Scans the buckets from the low end and counts the value in the first half-open range [lv, uv)
   * that holds it. Values below low, at or above high, or NaN fall in no bucket. Example: with low
   * 49 and width 1, the value 50.5 matches i = 1.
   */
  private void countSample(Double value) {
    for (int i = 0; i < bucketTotal; i++) {
      double lv = lowValue + i * bucketWidth;
      double uv = lv + bucketWidth;
      if ((lv <= value) && (value < uv)) {
        bucketCounts[i]++;
        break;
      }
    }
  }

  @Override
  public void reset() {
    clearState();
  }

  @Override
  public Object getValue(double t, int port) {
    // Output ports come after the single input, so port 1 reads bucket 0 and port n reads bucket n
    // - 1.
    return bucketCounts[port - getInputCount()];
  }

  public int getBins() {
    return getIntProperty(BINS_KEY, DEFAULT_BINS);
  }

  public void setBins(int bins) {
    // An unchanged count is not written again, so the property is left untouched.
    if (getBins() == bins) return;
    setProperty(BINS_KEY, bins);
  }

  public double getLow() {
    return getDoubleProperty(LOW_KEY, 0.);
  }

  public void setLow(double low) {
    setProperty(LOW_KEY, low);
  }

  public double getHigh() {
    return getDoubleProperty(HIGH_KEY, 0.);
  }

  public void setHigh(double high) {
    setProperty(HIGH_KEY, high);
  }

  public Color getAltColor() {
    return Color.green;
  }

  public DocView createView(ViewContext vc) {
    return new HistogramView(this, vc);
  }

  public Object getItem(int index) {
    return getItemValue(index);
  }

  public ViewComponent createComponent(ViewContext vc) {
    return createView(vc);
  }

}
