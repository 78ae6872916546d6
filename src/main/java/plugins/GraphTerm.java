/*
 * Keeps one or more curves over a shared x domain as string attributes of the document, with
 * per-curve keys told apart by an index suffix. applyProperties turns those attributes into
 * CurveEditor components and refreshes the view's tabs. The properties dialog and CSV import
 * change the document only through the attribute setters. evaluateAt feeds each curve the single
 * input, or x itself, and writes the results into output columns 1 to functionCount of the current
 * row. Export writes the domain and each curve's stored data back out as CSV.
 */
package plugins;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nova.Nova;
import nova.io.FileDialogs;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.Settings;
import nova.visual.doc.Doc;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.Context;

import plugins.graphterm.Curve;
import plugins.graphterm.CurveEditor;

/**
 * GraphTerm Document.
 */
public class GraphTerm extends Doc 
{
  public static final int MAX_FUNCTIONS = 10;
  /**
   * X is 0, the column index of the x value in imported rows and labels.
   */
  public static final int X      = 0;                    // X-array index
  public static final int Y      = 1;                    // Y-array index
  public static final int Z      = 2;                    // Z-array index
  /**
   * Position of the last menu item set in initDefaults; applyProperties and toggleMode overwrite
   * its text with MODES[mode].
   */
  public static final int MINMAX_INDEX   = 3;            // Index of minmax menu item
  /**
   * A mode indexes both DIMENSIONS and MODES, and toggleMode flips it with (mode+1)%2, so only 0
   * and 1 are meaningful.
   */
  public static final int MODE_MAXIMIZE = 0;             // Index of table mode maximized.
  public static final int MODE_MINIMIZE = 1;             // Index of table mode minimized.
  
  /**
   * The name, ylo, yhi, dp, stepfunc and data keys are per function and get indexSuffix appended,
   * so function 2's lower y bound lives under "ylo_2"; the others are shared by all functions.
   */
  private static final String 
  XLO_KEY          = "xlo",
  XHI_KEY          = "xhi",
  RANGESIZE_KEY    = "rangesize",
  NAME_KEY         = "name",
  YLO_KEY          = "ylo",
  YHI_KEY          = "yhi",
  DATAPTS_KEY      = "datapts",
  MINMAX_KEY       = "minmax",
  DP_KEY           = "dp",
  STEPFUNC_KEY     = "stepfunc",
  DATA_KEY         = "data",
  DOMAIN_KEY       = "domain"
  ;

  public static Double DEFAULT_XLO    = 0.0;
  public static Double DEFAULT_XHI    = 10.0;
  public static Double DEFAULT_YLO    = 0.0;
  public static Double DEFAULT_YHI    = 50.0;
  
  /**
   * getViewSize picks by mode: MODE_MAXIMIZE (0) gives 50 by 50 and MODE_MINIMIZE (1) gives 700 by
   * 470.
   */
  public static Dimension[] DIMENSIONS = { new Dimension(50, 50), new Dimension(700, 470) };
  
  public static String[] MODES = new String[] { "Maximize", "Minimize"};
  
  public static Integer DEFAULT_RANGE_SIZE = 1;
  public static Integer DEFAULT_MINMAX     = 1;
  
  public static String LABEL_PREFIX = "Y";
  /**
   * Twenty-one values from DEFAULT_XLO to DEFAULT_XHI in steps of 0.5, matching
   * DEFAULT_DATA_POINTS.
   */
  public static Double[]  DEFAULT_DOMAIN     = new Double[] {0.0, 0.5, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0, 6.5, 7.0, 7.5, 8.0, 8.5, 9.0, 9.5, 10.0};
  public static Integer   DEFAULT_DATA_POINTS          = 21;
  public static Boolean   DEFAULT_STEP_FUNC            = false;
  public static Boolean   DEFAULT_DATA_PRESENT         = false;
  /**
   * Labels list the x column label first, then one label per function, so n functions take n + 1
   * labels.
   */
  public static String[]  DEF_LABELS                   = new String[] { "X", "Y1" };

  public static String icon = "graph.png";
  public static String info = "GraphTerm";

  /**
   * Rebuilt by applyProperties with functionCount editors; the view, export and the properties
   * dialog read it.
   */
  CurveEditor [] functions;

  private GraphTerm$GraphTermView view = null;
  
  int functionCount = 1;
  int mode          = MODE_MINIMIZE;

  /**
   * Empty until applyProperties reads the stored labels; the dialog builds one text field per
   * entry.
   */
  String[] labels  = new String[0];
  /////////////////////////////////////////////////////////////
  //                    C O N S T R U C T O R S
  /////////////////////////////////////////////////////////////
  /**
   *Construct up new, empty document with default values.
   */
  public GraphTerm(String name, Integer id, NVFrame nvFrame) {
    super(name, id, nvFrame);
    // initDefaults runs first in both constructors, so function 0 and the shared x settings have
    // values before the document is initialised or restored.
    initDefaults();
    
    initNewDocument();       
    fireInitialized();
  }

  /**
   * Construct document from saved state.
   * @param state Saved document state.
   */
  public GraphTerm(String name, Integer id, DocState state, NVFrame nvFrame) {
    super(name, id, state, nvFrame);
    initDefaults();
    restoreState(state);
    fireInitialized();
  }

  public static final String[] LABELS(Integer dataPts, Integer rangeSize)  { return null; }
  
  public void initDefaults() {
    setAttributes(new String[] { RANGESIZE_KEY, DEFAULT_RANGE_SIZE.toString(), DOMAIN_KEY, toAttributeValue(DEFAULT_DOMAIN), 
        XLO_KEY, DEFAULT_XLO.toString(), XHI_KEY, DEFAULT_XHI.toString(), DATAPTS_KEY, DEFAULT_DATA_POINTS.toString(), MINMAX_KEY, DEFAULT_MINMAX.toString() });
    // Must follow setAttributes, because initFunction reads the point count from the datapts
    // attribute.
    initFunction(0);
    setLabels(DEF_LABELS);
    // The order matches the cases in handleMenuAction, and the fourth item sits at MINMAX_INDEX.
    setMenuItems(new String[] {"Properties ...", "Import ...", "Export ...", "Minimize"});
  }
  
  /**
   * Gives a function a straight line from DEFAULT_YLO to DEFAULT_YHI across the current point
   * count. With 21 points the step is 50 / 20 = 2.5, so the data run 0, 2.5, 5, up to 50. With one
   * point the data are just [0.0], and at least one point is needed for data[0].
   */
  private void initFunction(int functionIndex) {
    int pointCount = getDataPoints().intValue();
    Double step = (DEFAULT_YHI - DEFAULT_YLO) / (pointCount - 1);
    Double[] data = new Double[pointCount];
    data[0] = DEFAULT_YLO;
    for (int index = 1; index < pointCount; index++) data[index] = data[index - 1] + step;
    
    // Index 0 is named "Y1", index 1 "Y2", and so on.
    setFunctionName(functionIndex, LABEL_PREFIX + Integer.toString(functionIndex + 1));
    setYlo(functionIndex, DEFAULT_YLO);
    setYhi(functionIndex, DEFAULT_YHI);
    setDataPresent(functionIndex, DEFAULT_DATA_PRESENT);
    setStepFunc(functionIndex, DEFAULT_STEP_FUNC);
    setData(functionIndex, data);
  }
  
  public void applyProperties() {
    // Count and mode are taken from the rangesize and minmax attributes, so setters elsewhere take
    // effect here.
    functionCount = getRangeSizeValue();
    mode          = getMinMax();
    getMenuItems().set(MINMAX_INDEX, MODES[mode]);
    
    // Editors are recreated from the attributes on every call, so curve state that was not written
    // back to attributes is not carried over.
    functions = new CurveEditor[functionCount];
    
    Double[] domain            = getDomain();
    Double xLo                 = getXlo();
    Double xHi                 = getXhi();
    Integer dataPoints         = getDataPoints();
    
    labels = getLabels();
    if (labels!=null) applyLabels(labels);
    
    for (int functionIndex = 0; functionIndex < functionCount; functionIndex++) {
      String name      = getFunctionName(functionIndex);
      Double yLo        = getYlo(functionIndex);
      Double yHi        = getYhi(functionIndex);
      Boolean dataPres  = getDataPresent(functionIndex);
      Boolean stepFunc  = getStepFunc(functionIndex);
      Double[] data      = getData(functionIndex);

      // The x range, point count and domain are shared by every curve; only the y bounds, flags,
      // data and name differ per function.
      Curve curve = new Curve(xLo.doubleValue(), xHi.doubleValue(), yLo.doubleValue(), yHi.doubleValue(), dataPoints.intValue(), stepFunc.booleanValue(), dataPres.booleanValue(), domain, data);
      functions[functionIndex] = new CurveEditor(this, curve, name, functionIndex);
    }
    
    // view is null until createView has run.
    if (view!=null) view.refreshTabs();
  }
  
  /**
   *  Evaluates every function at the given x value (or at the evaluated input, when there is one)
   *  and stores the results in the output columns.
   */
  public void evaluateAt(double xValue) {
    // When evaluateInput returns null, x itself is used; otherwise the script value is converted
    // to a Double with Rhino's Context.jsToJava.
    Object obj = evaluateInput(xValue, X);
    Double xPrime = obj==null? xValue : (Double)Context.jsToJava(obj, Double.class);
    // Function i writes column i+1, since column X (0) is the input.
    for (int i = 0; i < functionCount; i++) setValue(i+1, currentRow, functions[i].valueAt(xPrime));
  }
  
  public int    getInputCount()                 { return 1; }
  /**
   * One output per function, read from the rangesize attribute.
   */
  public int    getOutputCount()                   { return getRangeSizeValue(); }
  public String getTypeName()            { return "GraphTerm"; }
  
  /**
   *        Handles a selection from this document's menu items.
   */
  public void handleMenuAction(int i) {
    switch (i) {
      case 0: showPropertiesDialog(); break;
      case 1: importData(); break;
      case 2: exportData(); break;
      case 3: toggleMode(); break;
    }      
  }
  
  /**
   * Set function values from given curve
   */
  public void setFunctionValues(Curve curve, int functionIndex) {
      // Entries 3 and 4 of the curve's settings are stored as this function's low and high y
      // bounds; the shared x attributes are not touched here.
      Double[] settings = curve.getSettings();

      setYlo(functionIndex, settings[3]);
      setYhi(functionIndex, settings[4]);
      setDataPresent(functionIndex, curve.isShowPoints());
      setStepFunc(functionIndex, curve.isStepMode());
      setData(functionIndex, curve.getValues());
  }
  
  public String getFunctionName(int functionIndex) {  return getString(NAME_KEY + indexSuffix(functionIndex)); }
  public void setFunctionName(int functionIndex, String val) { setAttribute(NAME_KEY + indexSuffix(functionIndex), val); }

  public Double getXlo() { return getDouble(XLO_KEY); }
  public void setXlo(Double val) { setAttribute(XLO_KEY, val); }
  
  public Double getXhi() { return getDouble(XHI_KEY); }
  public void setXhi(Double val) { setAttribute(XHI_KEY, val); }
  
  public Double getYlo(int functionIndex) { return getDouble(YLO_KEY + indexSuffix(functionIndex)); }
  public void setYlo(int functionIndex, Double val) { setAttribute(YLO_KEY + indexSuffix(functionIndex), val); }
  
  public Double getYhi(int functionIndex) { return getDouble(YHI_KEY + indexSuffix(functionIndex)); }
  public void setYhi(int functionIndex, Double val) { setAttribute(YHI_KEY + indexSuffix(functionIndex), val); }
  
  public Integer getDataPoints() { return getInteger(DATAPTS_KEY); }
  public void setDataPoints(Integer val) { setAttribute(DATAPTS_KEY, val); }

  public Boolean getDataPresent(int functionIndex) { return getBoolean(DP_KEY + indexSuffix(functionIndex)); }
  public void setDataPresent(int functionIndex, Boolean val) { setAttribute(DP_KEY + indexSuffix(functionIndex), val); }
  
  public Boolean getStepFunc(int functionIndex) { return getBoolean(STEPFUNC_KEY + indexSuffix(functionIndex)); }
  public void setStepFunc(int functionIndex, Boolean val) { setAttribute(STEPFUNC_KEY + indexSuffix(functionIndex), val); }
  
  /**
   * Data are stored as one string attribute and parsed back into numbers on each read.
   */
  public Double[] getData(int functionIndex) { return parseValues(getString(DATA_KEY + indexSuffix(functionIndex))); }
  public void setData(int functionIndex, Double[] val) { setAttribute(DATA_KEY + indexSuffix(functionIndex), toAttributeValue(val)); }
  
  public Integer getRangeSizeValue() { return getInteger(RANGESIZE_KEY); }
  public void setRangeSize(int val) { setAttribute(RANGESIZE_KEY, Integer.valueOf(val)); }
  
  /**
   * Unlike the other getters, this one falls back to DEFAULT_MINMAX when the attribute is missing.
   */
  public Integer getMinMax() { return getIntegerOrDefault(MINMAX_KEY, DEFAULT_MINMAX); }
  public void setMinMax(int val) { setAttribute(MINMAX_KEY, Integer.valueOf(val)); }  
  
  public Double[] getDomain() { return parseValues(getString(DOMAIN_KEY)); }
  public void setDomain(Double[] domain) { setAttribute(DOMAIN_KEY, toAttributeValue(domain)); }
  
  public Dimension getViewSize()             { return DIMENSIONS[mode]; }
  
  public java.awt.Color getColor()                  { return java.awt.Color.magenta; }
  
  /**
   * Builds a panel with a function-count spinner, one label field per label and fields for the x
   * range and point count. On OK, a change to any x setting rebuilds the domain and resamples
   * every curve. The method then adds defaults for new functions, stores the count and labels, and
   * refreshes.
   */
  private void showPropertiesDialog() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    
    // range size entry
    SpinnerNumberModel model = new SpinnerNumberModel(functionCount, 1, 100, 1);
    JSpinner spinner = new JSpinner(model);
    JPanel rangeSizePanel = new JPanel();
    rangeSizePanel.add(new JLabel("No. of Functions"));
    rangeSizePanel.add(spinner);
    panel.add(rangeSizePanel);
    

      // labels entry
      final ArrayList list = new ArrayList();
      final Box box = Box.createVerticalBox();
      // Field 0 holds the x label, and field i the name of function i-1.
      int numLabels = labels.length;
      for (int i = 0; i < numLabels; i++) {
        JTextField field = new JTextField();
        field.setText(labels[i]);
        list.add(field);
        box.add(field);
      }
      JScrollPane scrollPane = new JScrollPane(box);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setPreferredSize(new Dimension(130, 60));
      JPanel labelsPanel = new JPanel();
      JLabel labelsLabel = new JLabel("Labels");
      labelsLabel.setHorizontalAlignment(SwingConstants.LEFT);
      labelsLabel.setPreferredSize(new Dimension(60, 12));
      labelsPanel.add(labelsLabel);
      labelsPanel.add(scrollPane);
      panel.add(labelsPanel);
    
    // properties
       String[] fieldLabels  = new String[] { "x-low", "x-hi", "data pts" };
       JTextField fxLo       = new JTextField(10);
       JTextField fxHi       = new JTextField(10);
       JTextField fDatapts   = new JTextField(10);
               
       Double xLo        = getXlo();
       Double xHi        = getXhi();
       Integer dataPoints    = getDataPoints();

       fxLo.setText(xLo.toString());
       fxHi.setText(xHi.toString());
       fDatapts.setText(dataPoints.toString());
               
                  
       JTextField[] fields = new JTextField[] { fxLo, fxHi, fDatapts };
       for (int i = 0; i < fieldLabels.length; i++) {
           JPanel p = new JPanel();
           JLabel l = new JLabel(fieldLabels[i]);
           l.setHorizontalAlignment(SwingConstants.LEFT);
           l.setPreferredSize(new Dimension(60, 12));
           p.add(l);
           p.add(fields[i]);
           panel.add(p);
       }
    
    spinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        int newCount = ((Integer)model.getValue()).intValue();
        // The box holds the x field plus one field per function, so the function count is one less
        // than the field count. Growing from 2 to 4 adds fields for indexes 2 and 3, named from
        // labels[3] and labels[4] or "Y3" and "Y4". Shrinking removes fields from the end.
        int oldCount = box.getComponentCount() - 1;
        if (newCount > oldCount) {
          for (int labelIndex = oldCount; labelIndex < newCount; labelIndex++) {
            JTextField field = new JTextField();
            if (labelIndex + 1 < GraphTerm.this.labels.length)
              field.setText(GraphTerm.this.labels[labelIndex + 1]);
            else
              field.setText(LABEL_PREFIX + Integer.toString(labelIndex + 1));
            list.add(field);
            box.add(field);
          }
        } else {
          for (int labelIndex = oldCount; labelIndex > newCount; labelIndex--) {
            Component comp = box.getComponent(labelIndex);
            // list and box are kept in step, so the labels read after OK follow the fields' order.
            list.remove(comp);
            box.remove(comp);
          }
        }
        panel.validate();
      }
    });
    
    int result = JOptionPane.showConfirmDialog(getDialogParent(), panel, "Properties", JOptionPane.OK_CANCEL_OPTION);
    // Only OK applies the changes; Cancel or closing the window aborts.
    if (result != JOptionPane.OK_OPTION) return;
    
    try {
      // A parse failure in any of the three fields lands in the empty catch and skips the x
      // changes, while the count and labels below are still applied.
      Double newXLo = Nova.numberFormat.parse(fxLo.getText()).doubleValue(), 
             newXHi = Nova.numberFormat.parse(fxHi.getText()).doubleValue();
    
      Integer newDataPoints = Nova.numberFormat.parse(fDatapts.getText()).intValue();
      
      // The domain and curves are rebuilt only when the x range or point count actually changed.
      if (!newXLo.equals(xLo) || !newXHi.equals(xHi) || !dataPoints.equals(newDataPoints)) {
        setXlo(newXLo);
        setXhi(newXHi);
        setDataPoints(newDataPoints);

        // For x from 0 to 10 with 5 points the step is 2.5, giving a domain of 0, 2.5, 5, 7.5 and
        // 10.
        double step = (newXHi - newXLo) / (newDataPoints - 1);
        Double[] domain = new Double[newDataPoints];
        domain[0] = newXLo;
        for (int i = 1; i < newDataPoints; i++) domain[i] = domain[i - 1] + step;
        setDomain(domain);
        
        // This loops over the old number of editors, before the new count is applied. Each curve
        // is rebuilt from its old curve over the new range and point count, keeping its y bounds.
        for (int functionIndex = 0; functionIndex < functions.length; functionIndex++) {
          Curve curve = functions[functionIndex].getCurve();
          setFunctionValues(new Curve(newXLo, newXHi, curve.getYLow(), curve.getYHigh(), newDataPoints, curve), functionIndex);
        }
      }
    } catch (Exception e) {}
    
    int newRangeSize = ((Integer)model.getValue()).intValue();
    // New functions get default attributes, built with the just-stored point count. Shrinking only
    // lowers the count and leaves the higher-index attributes in place.
    if (newRangeSize>functionCount) for (int i = functionCount; i < newRangeSize; i++) initFunction(i);
    
    functionCount = newRangeSize;
    setRangeSize(functionCount);
    
    String[] newLabels = new String[list.size()];
    for (int i = 0; i < list.size(); i++) {
      newLabels[i] = ((JTextField)list.get(i)).getText();
      // Field 0 is the x label, so field i renames function i-1.
      if (i>0) setFunctionName(i-1, newLabels[i]);
    }
    setLabels(newLabels);
    refresh();
  }
  
  
  /** 
   * Called when the user selects the Import menu item.
   */
  private void importData() {
    // Reads a CSV file whose first line may be a header, sorts the rows by x and builds an even
    // grid with as many points as there are distinct x values. Each y column is resampled onto
    // that grid and stored as one function. The count, domain, x range, point count and labels are
    // then replaced. Read, number and other errors are shown in a dialog.
    File file = FileDialogs.openFile(".csv", frame);
    if (file==null) return;
    
    // try to import file
    try (BufferedReader in =
        new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
      String line        = null;
      Vector data     = new Vector();
      Double max         = null, 
      min        = null;
      
      String[] labels = null;
      
      // read first line - if it contains labels, load them,
      // otherwise, add the line as a data point
      if ( (line = in.readLine()) == null) return;
      // A header line is kept only as labels; a first line that is not a header is treated as data
      // unless it is blank.
      if ( (labels = parseHeader(line)) == null && line.length() > 0) {
        data.add(line);
      }        
      
      // read the rest of the lines
      while ((line = in.readLine()) != null) {
        if (line.length() > 0)
          data.add(line);
      }
      
      // With no data rows, values[0] below fails and the generic error dialog is shown.
      int nRows = data.size();
      
      // create table from the data elements
      Double[][] values  = new Double[nRows][];
      
      for (int rowIndex = 0; rowIndex < nRows; rowIndex++) {
        // StringTokenizer skips empty tokens, so "1,,2" reads as two values; a token that is not a
        // number raises NumberFormatException.
        StringTokenizer st   = new StringTokenizer(((String)data.elementAt(rowIndex)).trim(), ",");
        Vector row           = new Vector();

        while (st.hasMoreElements()) row.add(Double.valueOf(Double.parseDouble(st.nextToken().trim())));

        values[rowIndex] = (Double[])row.toArray(new Double[0]);
      }

      // sort the values by x value
      Arrays.sort(values, new Comparator<Double[]>() {  
        // Rows are ordered by their first value, the x column.
        public int compare(Double[] o1, Double[] o2) { return Double.compare(o1[0].doubleValue(), o2[0].doubleValue()); }
      });

      // After sorting, the first and last rows hold the smallest and largest x.
      min = values[0][GraphTerm.X];
      max = values[values.length - 1][GraphTerm.X];
      // The even grid keeps the count of distinct x values, as the columns keep one value for
      // each. For example, x values 0, 1, 1, 3 give an interval of 1.5 and a grid of 0, 1.5, 3.
      int points = 1;
      for (int i = 1; i < values.length; i++) if (!values[i][GraphTerm.X].equals(values[i - 1][GraphTerm.X])) points++;
      Double[] xValues = new Double[points];
      double step = (max - min) / (points - 1);
      xValues[0] = min;
      for (int i = 1; i < points; i++) xValues[i] = xValues[i - 1] + step;
      
      // find the max row length
      int cols       = 0;
      // The widest row sets how many columns there are, so ragged rows are allowed.
      for (int rowIndex = 0; rowIndex < values.length; rowIndex++) if (values[rowIndex].length > cols) cols = values[rowIndex].length;
      
      cols--; // the number of function/columns is number of row entries minus one (actual x value and the rest are Y values
      
      double dataMin, dataMax;
      Vector vInterpVal;
      Map columnData;
      
      Vector newLabels = new Vector();
      // The x label comes from the header when there is one, otherwise "X".
      newLabels.add(labels==null ? "X" : labels[X]);
      
      for (int colIndex = 1; colIndex <= cols; colIndex++) {
        dataMin = Double.MAX_VALUE;
        dataMax = -Double.MAX_VALUE;
        
        // A TreeMap keeps x keys in ascending order, which interpolateValues walks through; for a
        // repeated x the later row's value replaces the earlier one.
        columnData = new TreeMap();

        for (int rowIndex = 0; rowIndex < values.length; rowIndex++) {
          // A row too short for this column counts as 0.0, and that value also enters the column's
          // min and max.
          Double val = values[rowIndex].length <= colIndex ? 0.0 : values[rowIndex][colIndex];
          if (val < dataMin) dataMin = val;
          if (val > dataMax) dataMax = val;
          
          // use x value as key for the java.util.Map
          columnData.put(values[rowIndex][X], val);
        }

        vInterpVal  = interpolateValues(columnData, min, max);

        // Column colIndex becomes function colIndex-1, with its y range set to the column's own
        // min and max.
        setFunctionValues(new Curve(min, max, dataMin, dataMax, points, false, false, xValues, (Double[]) vInterpVal.toArray(new Double[0])), colIndex - 1);
        String label;
        if (labels!=null && labels.length>colIndex) label = labels[colIndex];
        else label = "Y" + Integer.toString(colIndex);
        setFunctionName(colIndex - 1, label);
        newLabels.add(label);
      }
      
      // The functionCount field is not changed here; applyProperties reads it back from this
      // attribute.
      setRangeSize(cols);

      setDomain(xValues);
      setXlo(min);
      setXhi(max);
      setDataPoints(xValues.length);
      
      setLabels((String[]) newLabels.toArray(new String[0]));
      refreshAll();
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(view, ioe.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
      ioe.printStackTrace();
    } catch (NumberFormatException nfe) {
      JOptionPane.showMessageDialog(view, nfe.getMessage(), "Data Formatting Error", JOptionPane.ERROR_MESSAGE);
      nfe.printStackTrace();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(view, e.getMessage(), "Data Formatting Error", JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }   
  } 
  
  /**
   * Returns every token as a label when the first token starts with a letter, otherwise null.
   * "Time,Speed" gives two labels, while "0,5" and "-1,2" give null and count as data.
   */
  private String[] parseHeader(String line) {
    StringTokenizer st = new StringTokenizer(line.trim(), ",");
    // A blank line gives null.
    if (!st.hasMoreElements()) return null;
    
    String label = st.nextToken();
    
    // if the label doesn't start at an alpha character, it's not a label
    if (!Character.isAlphabetic(label.charAt(0))) return null;
    Vector labels = new Vector();
    labels.add(label);
    
    while (st.hasMoreElements()) 
      labels.add(st.nextToken());
    return (String[]) labels.toArray(new String[0]);
  }
  
  /**
   * Resamples the imported values at equal intervals from min to max, interpolating linearly where needed.
   */
  private Vector interpolateValues(Map data, Double min, Double max) {
    // Walks the sorted x keys alongside a grid that starts at min and steps by (max - min) / (n -
    // 1), where n is the number of keys. A grid value equal to a key takes that key's value. One
    // below the next key is interpolated between the previous and next keys, and one past a key
    // moves to the next key. For keys 0, 1, 3 with values 0, 10, 30 the interval is 1.5: grid 0
    // takes 0, grid 1.5 interpolates to 15 and grid 3 takes 30.
    int numPoints = data.size();
    double interval = (max - min) / (numPoints - 1);
    Vector vInterpVal = new Vector(data.size());
    
    Iterator it = data.keySet().iterator();
    double nextSetVal = min, lowerDataVal = min, upperDataVal = min;
    boolean ok = false;
    boolean intervalWarningDisplayed = false;

    // An empty map leaves ok false and returns an empty vector.
    if (ok = it.hasNext()) upperDataVal = ((Double)it.next()).doubleValue();
    
    while (ok) { 
      if (nextSetVal == upperDataVal) {
        vInterpVal.add(data.get(Double.valueOf(upperDataVal)));
        if (ok = it.hasNext()) {
            nextSetVal += interval;
            lowerDataVal = upperDataVal;
            upperDataVal = ((Double)it.next()).doubleValue();
        }
      } else if (nextSetVal < upperDataVal) { // time to fill in the interpolated values
        // The warning is shown at most once per call, so at most once per imported column.
        if (!intervalWarningDisplayed) intervalWarningDisplayed = warnIntervalMismatch(numPoints, min, max, interval);
        vInterpVal.add(
            Double.valueOf(interpolateValue(nextSetVal, lowerDataVal, upperDataVal, data))
        );
        nextSetVal += interval;
      } else if (ok = it.hasNext()) {
          lowerDataVal = upperDataVal;
          upperDataVal = ((Double)it.next()).doubleValue();
      }
    }
    return vInterpVal;
  }
  
  /**
   * Linear interpolation weighted by distance: at x = 1.5 between (1, 10) and (3, 30) it gives
   * (0.5 * 30 + 1.5 * 10) / 2 = 15.
   */
  private double interpolateValue(double nextSetVal, double lowerDataVal, double upperDataVal, Map data) {
    double preValue = (nextSetVal-lowerDataVal) * ((Double)data.get(upperDataVal)).doubleValue();
    double postValue = (upperDataVal-nextSetVal) * ((Double)data.get(lowerDataVal)).doubleValue();
    double numerator = preValue + postValue;
    double denominator = upperDataVal-lowerDataVal;
    
    return numerator / denominator;
 }
  
  private boolean warnIntervalMismatch(int numPoints, double min, double max, double interval) {
    JOptionPane.showMessageDialog(view, "Data points do not appear at equal intervals.\n" +
        "Imported " + numPoints + " points in the domain " + min + " to " + max + ".\n" +
        "Interval between points should be " + interval + ".\n" +
        "Imported x-values will be used to interpolate domain values at correct interval.\n" +
        "Some imported points may be regraphed due to interpolation.",
        "Import Error", JOptionPane.ERROR_MESSAGE);
    // Returning true sets the caller's flag, so the message is not repeated.
    return true;
  }

  /** 
   * Called when the user selects the Export menu item.
   */
  private void exportData() {
    // This acts on the first function's editor.
    functions[0].resetCurve();
    
    // Writes a header of the x label and each function's name, then one row per domain value with
    // each function's stored data at the same index. Each data array therefore needs at least as
    // many entries as the domain.
    File file = FileDialogs.saveFile(frame, getName(), null, Settings.defaultDirectory, ".csv", "Export GraphTerm");
    
    if (file==null) return;
    Double[] domain = getDomain();
    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
      // labels must hold at least the x label, as applyProperties sets it.
      out.print(labels[X] + ",");
      for (int functionIndex = 0; functionIndex<functionCount; functionIndex++) {
        out.print(getFunctionName(functionIndex));
        if (functionIndex<functionCount-1) out.print(",");
        else out.println();
      }
      
      Double curveValues[][] = new Double[functionCount][];
      for (int functionIndex = 0; functionIndex<functionCount; functionIndex++) {
        // Each function's data are parsed once here rather than once per row.
        curveValues[functionIndex] = getData(functionIndex);
      }
      for (int row = 0; row < domain.length; row++) {
        Double x = domain[row];
        
        out.print(x+",");
        for (int i = 0; i<functionCount; i++) {
          out.print(curveValues[i][row]);
          if (i<functionCount-1) out.print(",");
          else out.println();
        }
      }
    }  catch (IOException ioe) {
      JOptionPane.showMessageDialog(view, ioe.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
      ioe.printStackTrace();
    }    
  }
  
  private void toggleMode() {
    // Flips between 0 and 1 and stores the result in the minmax attribute, so applyProperties
    // keeps the same mode.
    mode = (1+mode)%2;
    getMenuItems().set(MINMAX_INDEX, MODES[mode]);
    setMinMax(mode);
    refresh();
  }
  
  private String indexSuffix(int functionIndex) {
    // Function 0 gives "_0", so its name key is "name_0".
    return "_" + Integer.toString(functionIndex);
  }
  
  public DocView createView(ViewContext context) {
      // The view is kept so that applyProperties can refresh its tabs and the dialogs can use it
      // as their parent.
      view = new GraphTerm$GraphTermView(this, context);
      return view;
  }

  /**
   * The component is the same object as the view, so this also replaces the stored view.
   */
  public ViewComponent createComponent(ViewContext context) { return createView(context); }
  
 
  

}
