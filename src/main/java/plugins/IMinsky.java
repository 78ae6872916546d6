/*
 * Models a Godley-style stock-flow table held as CSV text. Row 0 gives each column's type, row 1
 * the stock names, row 2 their signs, and each later row a flow, with named cells in stock
 * columns. loadRows parses the rows and turns the distinct names found in the flow rows into input
 * ports and the stock columns into output ports; buildModel then creates parameters, stocks and
 * flows from them. During a run, update writes each input's value into a copy of the rows and
 * pushes it to the MinskyView. Edits made in the view come back through syncTable, which stores
 * the CSV and reloads the rows, guarded by the updating and editing flags.
 */
package plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nova.exception.NovaException;
import nova.io.FileDialogs;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocItem;
import nova.visual.doc.Flow;
import nova.visual.doc.Parameter;
import nova.visual.doc.Port;
import nova.visual.doc.Stock;
import nova.visual.doc.TableDocument;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.Context;

import plugins.forms.StockFlowTable;

public class IMinsky extends TableDocument {

  private final static String GODLEY_KEY = "Godley";

  private final static String EMPTY_TEXT = "";

  private final static String WIDTH_KEY = "width";

  private final static String HEIGHT_KEY = "height";

  private final static String STOCKS_KEY = "nstocks";

  private final static String FLOWS_KEY = "nflows";

  private final static String DENTRY_KEY = "dentry";

  private final static String TABLEDATA_KEY = "tabledata";

  private final static String DEFAULT_TABLE_TEXT = "";

  private final static int DEFAULT_WIDTH = 450;

  private final static int DEFAULT_HEIGHT = 200;

  private final static int DEFAULT_STOCKS = 0;

  private final static int DEFAULT_FLOWS = 0;

  private final static boolean DEFAULT_DENTRY = false;

  public final static Integer BORDER_SIZE = 5;

  public static String info = "IMinsky";

  public static String icon = "minsky.gif";

  /**
   * Number of input ports: one per distinct name that loadRows finds in the flow rows.
   */
  public int rowCount = 0;

  /**
   * Number of output ports: one per stock column, not counting the label column or the
   * double-entry row-sum column.
   */
  public int columnCount = 0;

  /**
   * True from the first update until clearState, so the view's own row writes during a run do not
   * feed back into the stored table.
   */
  public boolean updating = false;

  /**
   * True while loadRows or the Properties dialog runs, so the table events they cause do not
   * trigger syncTable.
   */
  public boolean editing = false;

  public boolean structureChanged = false;

  /**
   * Rows as last loaded, split at commas; buildModel reads them, and a newly created view replays
   * them.
   */
  private Vector rawRows;

  /**
   * Copies of rawRows whose name cells update overwrites with run values.
   */
  private Vector displayRows;

  private MinskyView view;

  private String[] names = new String[] {};

  /**
   * For each flow row (CSV row i + 3), the index in uniqueNames of the input it reads, or -1.
   */
  private int[] rowIndex;

  /**
   * For each flow row, the column of its sign-marked cell, or -1; update writes the negated input
   * there.
   */
  private int[] signedColumn;

  /**
   * For each flow row, the column of its unmarked cell, or -1; update writes the input there
   * unchanged.
   */
  private int[] plainColumn;

  /**
   * Distinct input names in the order first seen; their positions are the input port indices.
   */
  private Vector uniqueNames;

  public static String[] LABELS(Integer offset, Integer count) {
    return null;
  }

  public IMinsky(String name, Integer id, NVFrame frame) {
    super(name, id, frame);
    initDefaults();
    initProperties();
    clearState();
  }

  public IMinsky(String name, Integer id, DocState state, NVFrame frame) {
    super(name, id, state, frame);
    initDefaults();
    loadState(state);
    clearState();
  }

  public void initDefaults() {
    setDefaults(new String[] { GODLEY_KEY, EMPTY_TEXT, WIDTH_KEY,
        Integer.toString(DEFAULT_WIDTH), HEIGHT_KEY,
        Integer.toString(DEFAULT_HEIGHT), STOCKS_KEY,
        Integer.toString(DEFAULT_STOCKS), FLOWS_KEY,
        Integer.toString(DEFAULT_FLOWS), DENTRY_KEY,
        Boolean.toString(DEFAULT_DENTRY), TABLEDATA_KEY, DEFAULT_TABLE_TEXT });
    setMenuItems(new String[] { "Properties", "Import CSV File ...", "Export CSV File" });
  }

  public String getTypeName() {
    return "IMinsky";
  }

  public void prepare() {
    names = getLabels();

    // Stores the node's new size in the width and height properties on every resize, so
    // getDefaultSize returns it later.
    getNode().addResizeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        Dimension d = (Dimension) e.getNewValue();
        setProperty(WIDTH_KEY, Integer.toString(d.width));
        setProperty(HEIGHT_KEY, Integer.toString(d.height));
      }
    });
  }

  public void clearState() {
    updating = false;
    // Replaces the view's contents with the stored CSV, which drops any run values shown, and lets
    // syncTable work again.
    getView().setCsvText(getTableData());
  }

  @Override
  public void setActive(boolean active) {
    super.setActive(active);
    // Rebuilding the UI creates a new table from the current counts and the stored table data.
    getView().buildUi();
  }

  public MinskyView getView() {
    return (MinskyView) super.getDocView();
  }

  public void onMenuAction(int optionIndex) {
    switch (optionIndex) {
      case 0:
        editing = true;
        SpinnerNumberModel flowsModel = new SpinnerNumberModel(getFlowCount(), 0, 1000, 1);
        SpinnerNumberModel stocksModel = new SpinnerNumberModel(getStockCount(), 0, 1000, 1);
        JSpinner flowsSpinner = new JSpinner(flowsModel);
        JSpinner stocksSpinner = new JSpinner(stocksModel);

        int currentFlows = getFlowCount();
        int currentStocks = getStockCount();
        flowsSpinner.setValue(currentFlows);
        stocksSpinner.setValue(currentStocks);

        JLabel flowsLabel = new JLabel("Flows");
        JLabel stocksLabel = new JLabel("Stocks");
        JCheckBox doubleEntryCheckBox = new JCheckBox("Double Entry");
        boolean currentDoubleEntry = isDoubleEntry();
        doubleEntryCheckBox.setSelected(currentDoubleEntry);
        Box propertiesBox = Box.createVerticalBox();

        JPanel panel = new JPanel();
        panel.add(stocksLabel);
        panel.add(stocksSpinner);
        propertiesBox.add(panel);
        panel = new JPanel();

        panel.add(flowsLabel);
        panel.add(flowsSpinner);
        propertiesBox.add(panel);

        panel = new JPanel();
        panel.add(doubleEntryCheckBox);
        propertiesBox.add(panel);

        int result = JOptionPane.showConfirmDialog(getDialogOwner(), propertiesBox, "Set Godley Table Properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Only OK applies the dialog values; Cancel or closing the dialog leaves.
        if (JOptionPane.OK_OPTION != result) {
          editing = false;
          return;
        }
        int newFlows = (Integer) flowsSpinner.getValue();
        int newStocks = (Integer) stocksSpinner.getValue();
        boolean newDoubleEntry = doubleEntryCheckBox.isSelected();
        setDoubleEntry(newDoubleEntry);

        setFlowCount(newFlows);
        setStockCount(newStocks);

        // Changing either count discards the stored table, since its shape no longer matches; the
        // ports fall back to one output per stock and no inputs until rows are reloaded.
        if ((newFlows != currentFlows) || (newStocks != currentStocks)) {
          setTableData("");
          columnCount = getStockCount();
          rowCount = 0;
        }
        else if (newDoubleEntry != currentDoubleEntry) {
          structureChanged = true;
        }

        markChanged();
        // setActive rebuilds the view from the new counts; with both flags cleared, syncTable then
        // reads the rebuilt table back through loadRows.
        setActive(true);
        refresh();
        editing = false;
        // The rebuilt table holds no values of a run.
        updating = false;
        syncTable();
        break;
      case 1: //Import
        File file = FileDialogs.chooseOpenFile(".csv", frame, "Open CSV File", getSheetTitle());
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
          Vector lines = new Vector();
          Object[] importData = null;
          String line;

          while ((line = reader.readLine()) != null) {
            lines.add(line);
          }
          importData = StockFlowTable.parseRows((String[]) lines.toArray(new String[] {}));
          // The parsed result is used as, in order, the double-entry flag, the table text, the
          // stock count and the flow count.
          setDoubleEntry(((Boolean) importData[0]).booleanValue());
          setTableData((String) importData[1]);
          setStockCount(((Integer) importData[2]));
          setFlowCount(((Integer) importData[3]));
          setActive(true);
        }
        catch (Exception e) {
          // Any failure while reading or parsing is reported in an error dialog instead of being
          // thrown.
          JOptionPane.showMessageDialog(frame, "File error: " + e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
          e.printStackTrace();
        }
        break;
      case 2: //Export
        file = FileDialogs.chooseSaveFile(".csv", frame, "Save CSV File", getSheetTitle());
        if (file != null) {
          try {
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            // The chosen file name becomes the sheet title, which is passed to later file dialogs.
            setSheetTitle(file.getName());
            String[] rows = getView().getRows();
            for (int i = 0; i < rows.length; i++) {
              writer.println(rows[i]);
            }
            writer.flush();
            writer.close();
          }
          catch (IOException ioException) {
            // A write failure surfaces as an unchecked exception that names the file.
            throw new RuntimeException("File Error: " + file.getName());
          }
        }
        break;
    }
  }

  public Dimension getDefaultSize() {
    // Uses the stored width and height, which the resize listener added in prepare keeps current.
    return new Dimension(getIntegerProperty(WIDTH_KEY).intValue(),
        getIntegerProperty(HEIGHT_KEY).intValue());
  }

  public Color getColor() {
    return Color.magenta;
  }

  public DocView createView(ViewContext vc) {
    // Keeps the view for update to use and replays any rows already loaded.
    view = new MinskyView(this, vc);
    if (rawRows != null) {
      view.setRows(rawRows);
    }
    return view;
  }

  public void loadRows(String[] rowStrings) {
    // Splits each row at commas and keeps both the raw rows and an independent display copy, then
    // derives the ports. Each flow row contributes at most one input: its first non-blank cell in
    // a stock column, with any sign mark stripped, so wages,,-w gives the input w. The port names
    // list the inputs first, followed by the stock names from the header. Ports are rebuilt only
    // when the row or column count changes and a node exists.
    editing = true;
    Vector rows = new Vector();
    names = new String[getFlowCount() + getStockCount()];
    displayRows = new Vector();
    for (int i = 0; i < rowStrings.length; i++) {
      String[] cols = rowStrings[i].split(",");
      rows.add(cols);
      // The display rows take the run's values, so they get their own copy of the names.
      displayRows.add(cols.clone());
    }
    rawRows = rows;
    // Row 1 holds the stock names, so at least two rows are required here.
    String[] headerRow = (String[]) rows.elementAt(1);
    uniqueNames = new Vector();
    for (int i = 0; i < (rows.size() - 3); i++) {
      String[] cols = (String[]) rows.elementAt(i + 3);
      // The row-sum cell of double entry names no flow.
      for (int j = 1; j < Math.min(cols.length, headerRow.length - (isDoubleEntry() ? 1 : 0)); j++) {
        String testName = cols[j];
        if (testName.trim().length() == 0) {
          continue;
        }
        testName = normalizeName(testName);
        if (!uniqueNames.contains(testName)) {
          uniqueNames.add(testName);
          names[i] = testName;
        }
        // Only the first non-blank cell of a row is considered, whether or not its name is new.
        break;
      }
    }

    int oldColumns = columnCount;
    int oldRows = rowCount;

    // Drops the label column, and in double entry the row-sum column as well; a four-cell header
    // gives 2 outputs with double entry and 3 without.
    columnCount = headerRow.length - (isDoubleEntry() ? 2 : 1);
    rowCount = uniqueNames.size();
    names = new String[rowCount + columnCount];
    for (int i = 0; i < rowCount; i++) {
      names[i] = (String) uniqueNames.elementAt(i);
    }
    int i = 1;
    for (int j = rowCount; j < rowCount + columnCount; j++) {
      names[j] = headerRow[i++];
    }

    setLabels(names);

    setPortNames(names);

    //sync with new table size and shape
    if (((columnCount != oldColumns) || (rowCount != oldRows)) && (getNode() != null)) {
      getNode().updatePorts();
      refresh();
    }
    editing = false;
  }

  /**
   * Needs the type, header and sign rows; with fewer rows the model is left as it was. Parameters
   * come first, one per input name, then one stock per header column other than a row-sum column,
   * with a liability's sign-row expression negated, then one flow per data row.
   */
  protected void buildModel() {
    boolean hasRowSum = false;
    Vector stocks = new Vector();
    Vector rows = rawRows;

    if (rows.size() < 3) {
      return;
    }

    String[] typeRow = (String[]) rows.elementAt(0);
    String[] headerRow = (String[]) rows.elementAt(1);
    String[] signRow = (String[]) rows.elementAt(2);

    clearItems();
    try {
      Parameter p;
      for (Iterator pi = uniqueNames.iterator(); pi.hasNext();) {
        p = new Parameter(this, (String) pi.next(), true);
        addItem(p);
      }
      Stock s;
      for (int i = 1; i < headerRow.length; i++) {
        if (headerRow[i].equalsIgnoreCase("row sum")) {
          hasRowSum = true;
          continue;
        }
        s = new Stock(this, headerRow[i]);
        if (typeRow[i].equalsIgnoreCase("liability")) {
          s.setExpression(negateName(signRow[i]));
        }
        else {
          s.setExpression(signRow[i]);
        }
        stocks.add(s);
        addItem(s);
      }

      Flow f;
      String[] dataRow;
      signedColumn = new int[rows.size() - 3];
      plainColumn = new int[rows.size() - 3];
      rowIndex = new int[rows.size() - 3];
      // init to -1's
      for (int i = 0; i < rowIndex.length; i++) {
        // -1 marks a row that has no cell of that kind, so update never writes to it.
        signedColumn[i] = plainColumn[i] = rowIndex[i] = -1;
      }
      for (int i = 3; i < rows.size(); i++) {
        dataRow = (String[]) rows.elementAt(i);
        // Column 0 names the flow; cells in later columns link it to the stock of their column.
        f = new Flow(this, DocItem.toIdentifier(dataRow[0]));

        addItem(f);
        //add to table
        // A blank row sum may have been dropped by split, so the bound is also the header's.
        int maxCol = (hasRowSum ? Math.min(dataRow.length, headerRow.length - 1) : dataRow.length);
        for (int j = 1; j < maxCol; j++) {
          String cellName = dataRow[j];
          if (cellName.length() == 0) {
            continue;
          }
          // A sign-marked cell makes the column's stock the flow's target in a liability column
          // and its source in any other column; an unmarked cell reverses both. For -w the
          // expression is w, and the column and input index are recorded for update.
          if (isSignedName(cellName)) {
            if (typeRow[j].equalsIgnoreCase("liability")) {
              f.setTarget((Port) stocks.elementAt(j - 1));
            }
            else {
              f.setSource((Port) stocks.elementAt(j - 1));
            }
            f.setExpression(negateName(cellName));
            signedColumn[i - 3] = j;
            rowIndex[i - 3] = uniqueNames.indexOf(normalizeName(cellName));
          }
          else {
            if (typeRow[j].equalsIgnoreCase("liability")) {
              f.setSource((Port) stocks.elementAt(j - 1));
            }
            else {
              f.setTarget((Port) stocks.elementAt(j - 1));
            }
            f.setExpression(cellName);
            plainColumn[i - 3] = j;
            rowIndex[i - 3] = uniqueNames.indexOf(cellName);
          }
        }
      }
    }
    catch (NovaException e) {
      throw Context.reportRuntimeError(e.getMessage());

    }

  }

  private boolean isSignedName(String name) {
    // A name is sign-marked by a leading minus or underscore, or by enclosing parentheses; it must
    // not be empty.
    return ((name.charAt(0) == '-') || (name.charAt(0) == '_') || ((name.charAt(0) == '(') && (name.charAt(name.length() - 1) == ')')));
  }

  private String negateName(String name) {
    // Flips a sign mark: (x), -x and _x all give x, x gives -x, and 0 stays 0.
    if (name.equals("0")) {
      return name;
    }
    else if ((name.charAt(0) == '(') && (name.charAt(name.length() - 1) == ')')) {
      return name.substring(1, name.length() - 1);
    }
    else if ((name.charAt(0) == '-') || (name.charAt(0) == '_')) {
      return name.substring(1);
    }
    else {
      return "-" + name;
    }
  }

  private String normalizeName(String name) {
    // Strips any sign mark, so a name maps to the same input whether or not it is negated.
    if (isSignedName(name)) {
      return negateName(name);
    }
    else {
      return name;
    }
  }

  @Override
  public void reset() {
    super.reset();
    clearState();
  }

  public void update(double t) {
    // For each input i that has a value, every flow row reading i gets the value in its unmarked
    // column and the negated value in its marked column; input w = 5 writes -5.0 into the cell
    // that held -w. Zero is written unnegated, and the updated display rows are then pushed to the
    // view.
    updating = true;
    for (int i = 0; i < getInputCount(); i++) {
      // The input value is taken to be a Double; null means no value at this time, and that input
      // is skipped.
      Double d = (Double) getInputValue(t, i);
      if (d == null) {
        continue;
      }
      for (int j = 0; j < rowIndex.length; j++) {
        if (rowIndex[j] == i) {
          String[] row = (String[]) displayRows.elementAt(j + 3);
          if (signedColumn[j] >= 0) {
            row[signedColumn[j]] =
                Double.toString(((d.doubleValue() == 0.) ? d
                    .doubleValue() : -d.doubleValue()));
          }
          if (plainColumn[j] >= 0) {
            row[plainColumn[j]] = Double.toString(d.doubleValue());
          }
        }
      }
    }
    view.setRows(displayRows);
  }

  public int getInputCount() {
    return rowCount;
  }

  public int getOutputCount() {
    return columnCount;
  }

  private String getSheetTitle() {
    return getStringProperty(GODLEY_KEY);
  }

  private void setSheetTitle(String title) {
    setProperty(GODLEY_KEY, title);
  }

  final String getTableData() {
    return getStringProperty(TABLEDATA_KEY);
  }

  public void setTableData(String tableData) {
    setProperty(TABLEDATA_KEY, tableData);
  }

  final int getStockCount() {
    return getIntegerProperty(STOCKS_KEY);
  }

  private void setStockCount(int stocks) {
    setProperty(STOCKS_KEY, stocks);
  }

  final int getFlowCount() {
    return getIntegerProperty(FLOWS_KEY);
  }

  private void setFlowCount(int flows) {
    setProperty(FLOWS_KEY, flows);
  }

  public boolean isDoubleEntry() {
    return getBooleanProperty(DENTRY_KEY);
  }

  private void setDoubleEntry(boolean entry) {
    setProperty(DENTRY_KEY, entry);
  }

  public boolean isUpdating() {
    return updating;
  }

  public void syncTable() {
    // Table events fire during loadRows, update and setRows; this guard keeps them from
    // re-entering. Once update has run, this stays a no-op until clearState, or the Properties
    // rebuild, resets updating.
    if (isUpdating() || editing) {
      return;
    }
    // Saves the view's CSV as table data before reloading rows from the view, so the stored text
    // and the ports stay in step.
    setTableData(getView().getCsvText());
    loadRows(getView().getRows());
  }

  @Override
  public DocView getDocView() {
    return getView();
  }

  public ViewComponent createComponent(ViewContext vc) {
    return createView(vc);
  }
}
