/*
 * Shows a two-column label/value table and keeps its contents, size, column width, row labels and
 * input names as string properties of the document element. The constructors register property
 * defaults, then either start a new document or restore saved state, and then push the stored
 * table string into the view. When the user edits the properties dialog, the new lists are saved
 * and the view is rebuilt. Any table or column event calls syncFromView, which writes the table
 * back to properties and then reshapes and relabels the rows. While updating or dirty is set,
 * syncFromView does nothing, so rebuilds and dialog edits don't write half-finished state back.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nova.exception.DocException;
import nova.util.FormData;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocElement;
import nova.visual.doc.StackItem;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.Context;

import plugins.forms.EntryListPanel;
import plugins.forms.FormHost;
import plugins.forms.PairTable;

public class Form extends DocElement implements FormHost {

  /**
   * Property keys under which the form stores its size, row and input counts, encoded column
   * width, form item pairs, input names and table contents.
   */
  private static final String WIDTH_KEY = "width";

  private static final String HEIGHT_KEY = "height";

  private static final String NLINES_KEY = "nlines";

  private static final String FORM_COLUMN_WIDTH_KEY = "formcolumnwidth";

  private static final String INPTS_KEY = "inpts";

  private static final String NINPTS_KEY = "ninpts";

  private static final String TABLE_DATA_KEY = "tabledata";

  private static final String DEFAULT_INPTS = "";

  private static final String METADATA_KEY = "metadata";

  private static final String DEFAULT_METADATA = "";

  private static final String DEFAULT_TABLE_DATA = "";

  /**
   * Used by getDefaultSize until the size listener in loadState stores the view's actual width and
   * height.
   */
  private static final int DEFAULT_WIDTH = 450;

  private static final int DEFAULT_HEIGHT = 200;

  private static final int DEFAULT_NLINES = 0;

  private static final int DEFAULT_NINPTS = 0;

  private static final int DEFAULT_FORM_COLUMN_WIDTH = 75;

  /**
   * Inset used on each side of the empty border that FormView puts around its bevel.
   */
  public static final Integer BORDER_INSET = 5;

  public static String info = "Form";

  public static String icon = "form.png";

  /**
   * Cached copy of the ninpts property, set in loadState and after the dialog changes the table
   * shape.
   */
  public int inputCount = 0;

  /**
   * Cached copy of the nlines property; syncTableFromInputs trims or pads the table rows to this
   * count.
   */
  public int lineCount = 0;

  /**
   * Returned by isLocked; while true, syncFromView skips writing. reloadTable clears it.
   */
  public boolean dirty = false;

  /**
   * Set around the properties dialog and row rebuilds so that table events raised meanwhile are
   * ignored by syncFromView; markChanged reports it.
   */
  public boolean updating = false;

  /**
   * When non-null at the time a view is built, it is handed to the new view's onUpdate.
   */
  public String pendingData = null;

  private FormView view;

  /**
   * Input names followed by form item labels, rebuilt by syncTableFromInputs and passed to
   * setItemNames and refreshItemNames.
   */
  private String[] allItems = { "", "" };

  /**
   * Label/value pairs read from the metadata property; their labels name the table rows in order.
   */
  private Vector formItems;

  private Vector inputs = new Vector();

  public static String[] LABELS(Integer i, Integer y) {
    return null;
  }

  /**
   * Defaults must be registered before initNewDocument and reloadTable read properties.
   */
  public Form(String name, Integer id, NVFrame frame) {
    super(name, id, frame);

    initDefaults();

    initNewDocument();

    reloadTable();
  }

  /**
   * restoreState runs after the defaults are registered, so stored values override them.
   */
  public Form(String name, Integer id, DocState state, NVFrame frame) {
    super(name, id, state, frame);

    initDefaults();

    restoreState(state);

    reloadTable();
  }

  public void initDefaults() {
    // The array alternates key and default value.
    setPropertyDefaults(new String[] { WIDTH_KEY, Integer.toString(DEFAULT_WIDTH),
        HEIGHT_KEY, Integer.toString(DEFAULT_HEIGHT), NLINES_KEY,
        Integer.toString(DEFAULT_NLINES), NINPTS_KEY,
        Integer.toString(DEFAULT_NINPTS), FORM_COLUMN_WIDTH_KEY,
        Integer.toString(DEFAULT_FORM_COLUMN_WIDTH), METADATA_KEY,
        DEFAULT_METADATA, INPTS_KEY, DEFAULT_INPTS, TABLE_DATA_KEY,
        DEFAULT_TABLE_DATA });

    setPropertyTabs(new String[] { "Properties" });
  }

  /**
   * Reads the cached lists and counts from properties. The listener writes the new width and
   * height on every resize, so getDefaultSize returns the last size.
   */
  public void loadState() {

    allItems = getItemNames();
    formItems = readMetadata();
    inputs = readInputs();
    setLineCount(getNlines());
    setInputCount(getNinpts());

    // keep the stored size in step with the view's size
    getViewFrame().addSizeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent e) {
        Dimension size = (Dimension) e.getNewValue();
        setProperty(WIDTH_KEY, Integer.toString(size.width));
        setProperty(HEIGHT_KEY, Integer.toString(size.height));

      }
    });

  }

  protected void setInputCount(Integer count) {
    inputCount = count.intValue();
  }

  protected void setLineCount(Integer count) {
    lineCount = count.intValue();
  }

  /**
   * Clears dirty first, so that syncFromView can write again once the stored table string is in
   * the view.
   */
  public void reloadTable() {
    dirty = false;

    getView().setTableDataFromString(getTableData());
  }

  /**
   * Rebuilds the table from the current nlines and table data, then reshapes and relabels its
   * rows.
   */
  @Override
  public void setActive(boolean active) {
    super.setActive(active);

    getView().build();

    syncTableFromInputs();
  }

  public FormView getView() {
    return (FormView) super.getCurrentView();
  }

  /**
   * Only tab 0 has content. updating stays true through the dialog and the rebuild, so table
   * events fired by setActive are not written back.
   */
  public void showProperties(int tab) {
    switch (tab) {
    case 0:
      // Set form line and input counts:
      updating = true;
      int oldNlines = getNlines();
      int oldNinpts = getNinpts();

      Box bbox = Box.createVerticalBox();
      EntryListPanel inputsPanel = new EntryListPanel(inputs, "Inputs",
          1, this);
      EntryListPanel formItemsPanel = new EntryListPanel(formItems,
          "Form Items", 2, this);
      bbox.add(inputsPanel);
      bbox.add(Box.createVerticalStrut(10));
      bbox.add(formItemsPanel);

      int result = JOptionPane.showConfirmDialog(getDialogParent(), bbox,
          "Set Form Properties", JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.PLAIN_MESSAGE);

      // Cancel leaves the lists, properties and table unchanged.
      if (result != JOptionPane.OK_OPTION) {
        updating = false;
        return;
      }

      formItems = formItemsPanel.getEntries();
      inputs = inputsPanel.getEntries();

      saveMetadata(formItems);
      saveInputs(inputs);

      int newNlines = formItems.size();
      int newNinpts = inputs.size();

      setNlines(newNlines);
      setNinpts(newNinpts);

      // update form only if list/input table shape changes:
      if (newNlines != oldNlines || newNinpts != oldNinpts) {
        setTableData("");
        lineCount = getNlines();
        inputCount = getNinpts();
      }

      // The view is rebuilt here, so the new PairTable is created with the new nlines.
      setActive(true);
      notifyChanged();

      updating = false;

      // Runs after updating is cleared, so the rebuilt table and its column width are stored.
      syncFromView();

      break;
    default:
      break;
    }
  }

  /**
   * Replaces all stack items: one non-input item per table row carrying its label and value, then
   * one input item per input name. A DocException is rethrown as a Rhino runtime error.
   */
  protected void populateView() {

    FormView fv = getView();

    if (fv == null)
      return;

    clearStackItems();

    // add form items as stack items:
    Vector rows = fv.getRows();
    try {
      for (Iterator iter = rows.iterator(); iter.hasNext();) {
        FormData fe = (FormData) iter.next();
        StackItem item = new StackItem(this,
            (String) fe.label, false);
        item.setValue(
            (String) fe.value);
        addStackItem(item);
      }
      for (Iterator iter = inputs.iterator(); iter.hasNext();) {
        String iname = (String) iter.next();
        addStackItem(new StackItem(this,
            iname, true));
      }
    } catch (DocException e) {
      throw Context.reportRuntimeError(e.getMessage());
    }

  }

  public void syncTableFromInputs() {
    if (getView() == null)
      return;

    updating = true;
    Vector tableRows = getView().getRows();

    // add or remove table rows to match lineCount:
    int oldLineCount = tableRows.size();
    // For example, with lineCount 2 and 4 rows, indexes 3 and then 2 are removed. With lineCount 5
    // and 3 rows, two empty pairs are appended.
    if (lineCount < oldLineCount) {
      for (int i = oldLineCount - 1; i >= lineCount; i--) {
        tableRows.removeElementAt(i);
      }
    } else if (lineCount > oldLineCount) {
      for (int i = 0; i < lineCount - oldLineCount; i++) {
        tableRows.add(new FormData("", ""));
      }
    }

    // build vector of all current table item labels:
    Vector newItems = new Vector();
    newItems.addAll(inputs);
    Vector newLabels = new Vector();
    Iterator fiter = formItems.iterator();
    FormData fe = null;

    // Stops at the shorter of the rows and formItems. fiter is checked before iter.next(), so rows
    // beyond the form items keep their old labels and don't add to newLabels.
    for (Iterator iter = tableRows.iterator(); iter.hasNext();) {
      if (fiter.hasNext()) {
        fe = (FormData) fiter.next();
      } else {
        break;
      }
      FormData row = (FormData) iter.next();
      row.label = fe.label;
      newLabels.add(fe.label);
    }

    // Input names come first in allItems, followed by row labels in row order.
    newItems.addAll(newLabels);

    // update table items with any new inputs:
    allItems = (String[]) newItems.toArray(new String[0]);

    getView().setRows(tableRows);
    setItemNames(allItems);
    refreshItemNames(allItems);

    updating = false;
  }

  public String getTypeName() {
    return "Form";
  }

  public int getInputCount() {
    return inputCount;
  }

  public int getLineCount() {
    return lineCount;
  }

  public Dimension getDefaultSize() {
    return new Dimension(getIntProperty(WIDTH_KEY).intValue(), getIntProperty(
        HEIGHT_KEY).intValue());
  }

  public Color getAccentColor() {
    return Color.magenta;
  }

  public DocView buildView(ViewContext context) {
    view = new FormView(this, context);
    if (pendingData != null)
      view.onUpdate(pendingData);
    return view;
  }

  /**
   * Odd tokens are labels and even tokens are values. For example, "a, 1,b" gives (a,1) and
   * (b,""). String.split drops trailing empty tokens, so the trailing comma written by encodeItems
   * is harmless.
   */
  final Vector parseItems(String input) {
    // parse comma-separated label/value pairs from input string:
    // ",,foo,bar,,bif,"
    Vector result = new Vector();

    if (input == null || input.length() == 0)
      return result;

    String[] toks = input.split(",");

    for (int i = 0; i < toks.length; i += 2) {
      String label = toks[i].trim();
      String value = (i + 1 >= toks.length) ? ""
          : toks[i + 1].trim();
      result.add(new FormData(label, value));
    }

    return result;
  }

  /**
   * Writes every label and value followed by a comma. For example, (a,1),(b,"") becomes "a,1,b,,",
   * which parseItems reads back as the same two pairs.
   */
  private String encodeItems(Vector items) {
    StringBuffer result = new StringBuffer();
    for (Iterator iter = items.iterator(); iter.hasNext();) {
      FormData e = (FormData) iter.next();
      result.append((String) e.label).append(",").append(
          (String) e.value).append(",");
    }
    return result.toString();
  }

  /**
   * Returns an empty list for an empty string instead of one empty name; trailing empty names are
   * dropped by split.
   */
  Vector splitItems(String input) {
    Vector result = new Vector();
    if (input.length() == 0)
      return result;
    result.addAll(Arrays.asList(input.split(",")));
    return result;
  }

  String joinItems(Vector items) {
    return join(items.toArray());
  }

  private Vector readMetadata() {
    return parseItems(getProperty(METADATA_KEY));
  }

  private void saveMetadata(Vector items) {
    setProperty(METADATA_KEY, encodeItems(items));
  }

  final String getTableData() {
    return getProperty(TABLE_DATA_KEY);
  }

  public void setTableData(String s) {
    setProperty(TABLE_DATA_KEY, s);
  }

  final int getNlines() {
    return getIntProperty(NLINES_KEY).intValue();
  }

  private void setNlines(int n) {
    setProperty(NLINES_KEY, Integer.valueOf(n));
  }

  /**
   * Falls back to 0 when the stored count is missing.
   */
  private int getNinpts() {
    return getIntProperty(NINPTS_KEY, Integer.valueOf(0)).intValue();
  }

  private void setNinpts(int n) {
    setProperty(NINPTS_KEY, Integer.valueOf(n));
  }

  private Vector readInputs() {
    String inputsString = getProperty(INPTS_KEY, DEFAULT_INPTS);
    return splitItems(inputsString);
  }

  private void saveInputs(Vector inputs) {
    setProperty(INPTS_KEY, joinItems(inputs));
  }

  final int getFormColumnWidth() {
    return getIntProperty(FORM_COLUMN_WIDTH_KEY, Integer.valueOf(DEFAULT_FORM_COLUMN_WIDTH))
        .intValue();
  }

  private void setFormColumnWidth(int w) {
    setProperty(FORM_COLUMN_WIDTH_KEY, Integer.valueOf(w));
  }

  @Override
  public boolean isLocked() {
    return dirty;
  }

  @Override
  public void setUpdating(boolean on) {
    updating = on;
  }

  @Override
  public boolean markChanged() {
    return updating;
  }

  /**
   * Stores the view's encoded table and column width, then reshapes and relabels the rows. It
   * returns at once while dirty or updating is set.
   */
  public void syncFromView() {

    if (isLocked() || updating)
      return;

    if (getView() != null) {
      setTableData(getView().getTableData());
      setFormColumnWidth(getView().getColumnWidth());
    }

    syncTableFromInputs();
  }

  @Override
  public DocView getCurrentView() {
    return getView();
  }

  public ViewComponent createView(ViewContext context) {
    return buildView(context);
  }

  /**
   * Swing panel around a PairTable. Every table model or column model event calls back into
   * syncFromView.
   */
  public static class FormView extends DocView {
    private PairTable table;

    final Form form;

    public FormView(Form form, ViewContext context) {
      super(context);
      this.form = form;
      build();
    }

    /**
     * removeAll lets repeated calls from setActive replace the old table instead of stacking a new
     * one on it. Listeners are attached to each new table before the stored data is loaded into
     * it.
     */
    public void build() {

      removeAll();

      setBorder(BorderFactory.createCompoundBorder(BorderFactory
          .createEmptyBorder(BORDER_INSET, BORDER_INSET, BORDER_INSET,
              BORDER_INSET), BorderFactory
          .createBevelBorder(BevelBorder.LOWERED)));
      setLayout(new BorderLayout());

      table = new PairTable(form.getNlines(), form
          .getFormColumnWidth(), form);

      TableModel model = table.getModel();
      model.addTableModelListener(new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
          form.syncFromView();
        }
      });

      TableColumnModel cmodel = table.getColumnModel();
      // Margin changes count too, so resizing a column stores the new encoded width.
      cmodel.addColumnModelListener(new TableColumnModelListener() {

        @Override
        public void columnAdded(TableColumnModelEvent e) {
          form.syncFromView();
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
          form.syncFromView();
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
          form.syncFromView();
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
          form.syncFromView();
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
          form.syncFromView();
        }
      });

      add(new JScrollPane(table), BorderLayout.CENTER);

      setTableDataFromString(form.getTableData());
      validate();
      repaint();
    }

    /**
     * Uses the same comma encoding that setTableDataFromString parses.
     */
    public String getTableData() {
      return form.encodeItems(table.getEntries());
    }

    public Vector getRows() {
      return table.getEntries();
    }

    public void setTableDataFromString(String data) {
      table.setEntries(form.parseItems(data));
    }

    public void setRows(Vector rows) {
      table.setEntries(rows);
    }

    public void onUpdate(String changes) {
    }

    /**
     * The table's widths come back encoded as one int, which is stored under the formcolumnwidth
     * key.
     */
    public int getColumnWidth() {
      return table.getEncodedWidths();
    }
  }
}
