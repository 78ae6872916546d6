/*
 * Keeps a grid of cell expressions, lets the user edit it in a Swing table, and turns it into a
 * script function m(i, j) that returns the expression for row i, column j. The cells live in one
 * comma-separated property: parseTable fills the view from it, and serializeTable writes it back
 * with the default value first and then the cells row by row. Each table, column or key event in
 * the view calls syncFromView, which copies the view back into properties unless updating is set
 * or the document is locked. The Properties action resizes the grid, and Import CSV File loads
 * rows from a file into the view.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nova.exception.DocException;
import nova.io.FileDialogs;
import nova.util.FormData;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.ScriptDoc;
import nova.visual.doc.ScriptFunction;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.Context;

import plugins.forms.DataTablePanel;
import plugins.forms.FormHost;

/* title="Tableau" color="magenta" */

public class Tableau extends ScriptDoc implements FormHost
{
	// Strings, etc. for properties
	private static final String widthKey = "width", heightKey = "height", rowsKey = "nrows", colsKey =
		"ncols",
		formColumnWidthKey = "formcolumnwidth", formRowHeightKey = "formrowheight",
		tableDataKey = "tabledata";
	private static final String emptyValue = "";

	public static String[] LABELS(Integer offset, Integer count)
	{
		return null;
	}

	private static final String metadataKey = "metadata";

	private static final String emptyText = "";
	private static final String functionName = "m";
	private static final String indent = "    ";

	private static final String initFileKey = "initfile";
	/**
	 * Replaced by getLabels() in init, and by updateColumnNames, which sets it to the single name
	 * m.
	 */
	private String[] columnNames = { "", "" };
	private static final String blankValue = "";
	private static final int defaultWidth = 450, defaultHeight = 200, defaultRows = 4, defaultCols = 4,
		defaultRowHeight = 30, defaultColumnWidth = 75;

	public static final Integer borderWidth = 5;

	public static String info = "Tableau";

	public static String icon = "tableau.png";

	public int state = 1;

	/**
	 * Defaults are registered before applyDefaults so each key has a value, and reload then fills
	 * the view from the stored table data.
	 */
	public Tableau(String name, Integer id, NVFrame frame)
	{
		super(name, id, frame);

		initDefaults();
		applyDefaults();

		reload();
	}

	/**
	 * Same order as the other constructor, but loadState puts the saved properties over the
	 * defaults before the view is filled.
	 */
	public Tableau(String name, Integer id, DocState docState, NVFrame frame) {
		super(name, id, docState, frame);

		initDefaults();
		loadState(docState);

		reload();
	}

	/**
	 * The order of the context actions sets the actionID values that onAction switches on: 0 for
	 * Properties, 1 for Import CSV File.
	 */
	public void initDefaults()
	{
		// general
		setPropertyDefaults(new String[]
		{ widthKey, Integer.toString(defaultWidth),
			heightKey, Integer.toString(defaultHeight),
			rowsKey, Integer.toString(defaultRows),
			colsKey, Integer.toString(defaultCols),
			formColumnWidthKey, Integer.toString(defaultColumnWidth),
			formRowHeightKey, Integer.toString(defaultRowHeight),
			metadataKey, emptyText,
			initFileKey, blankValue,
			tableDataKey, emptyValue });

		// context
		setContextActions(new String[]
		{ "Properties",
			"Import CSV File" });
	}

	public void init()
	{
		columnNames = getLabels();
		// Keeps the width and height properties in step with the size model, so getPreferredSize
		// follows each resize.
		getSizeModel().addListener(new PropertyChangeListener()
		{
			@Override public void propertyChange(PropertyChangeEvent e)
			{
				Dimension dim = ((Dimension) e.getNewValue());
				setProperty(widthKey, Integer.toString(dim.width));
				setProperty(heightKey, Integer.toString(dim.height));
			}
		});
	}

	protected void setState(Integer value)
	{
		state = value;
	}

	/**
	 *
	 * used in the constructors
	 */
	public void reload()
	{
		// isLocked returns dirty, so clearing it lets syncFromView copy view edits into properties
		// again.
		this.dirty = false;
		getTableView().setDataText(getTableData());
	}

	/**
	 *
	 * also reloads the DataTablePanel fields
	 */
	@Override public void setActive(boolean active)
	{
		super.setActive(active);
		// rebuild builds a new DataTablePanel from the current rows, columns, row height and
		// column width, so values set in the Properties dialog take effect here.
		getTableView().rebuild();

		// update the variable names.
		updateColumnNames();
	}

	public TableauView getTableView() {
		return (TableauView) super.getView();
	}

	public void onAction(int actionID)
	{
		SpinnerNumberModel spnrRowsModel, spnrColsModel, spnrRowHeightModel, spnrColumnWidthModel;
		JSpinner spnrRows, spnrCols, spnrRowHeight, spnrColumnWidth;
		JSpinner[] arSpinners;
		switch (actionID)
		{
		case 0: // Properties

			// prevent dirty setting
			updating = true;

			// updating stays true while the dialog is open and the view is rebuilt, so
			// listener-driven syncFromView calls do nothing; both the cancel path and the end of
			// the case clear it.
			int rows = getRows(), cols = getCols(), rowHeight = getFormRowHeight(), columnWidth = getFormColumnWidth();

			// Rows and columns are limited to 1–100, and row height and column width to 1–450
			// pixels.
			spnrRowsModel = new SpinnerNumberModel(rows, 1, 100, 1);
			spnrColsModel = new SpinnerNumberModel(cols, 1, 100, 1);
			spnrRowHeightModel = new SpinnerNumberModel(rowHeight, 1, 450, 1);
			spnrColumnWidthModel = new SpinnerNumberModel(columnWidth, 1, 450, 1);

			spnrRows = new JSpinner(spnrRowsModel);
			spnrCols = new JSpinner(spnrColsModel);
			spnrRowHeight = new JSpinner(spnrRowHeightModel);
			spnrColumnWidth = new JSpinner(spnrColumnWidthModel);
			arSpinners = new JSpinner[]
			{ spnrRows,
				spnrCols,
				spnrRowHeight,
				spnrColumnWidth };

			JLabel[] arLabels = new JLabel[]
			{ new JLabel("Rows"),
				new JLabel("Columns"),
				new JLabel("Row Height"),
				new JLabel("Column Width") };

			JPanel p = new JPanel();
			// Zero rows with two columns lets the grid grow as needed, pairing each label with the
			// spinner at the same index.
			p.setLayout(new GridLayout(0, 2));

			for (int i = 0; i < arSpinners.length; i++)
			{
				p.add(arLabels[i]);
				p.add(arSpinners[i]);
			}

			Box b = Box.createVerticalBox();
			b.add(p);

			int result = JOptionPane.showConfirmDialog(getDialogParent(), b,
				"Set Tableau Properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// Only OK applies the spinner values; Cancel or closing the dialog returns early.
			if (JOptionPane.OK_OPTION != result)
			{
				updating = false;
				return;
			}

			int newRows = (Integer) spnrRowsModel.getValue();
			int newCols = (Integer) spnrColsModel.getValue();

			// parseTable reads fields in order, so old data kept after a resize would shift: going
			// from 4x4 to 3x3, new row 1 would start with old row 0, column 3.
			setRows(newRows);
			setCols(newCols);
			setFormColumnWidth((Integer) spnrColumnWidthModel.getValue());
			setFormRowHeight((Integer) spnrRowHeightModel.getValue());

			// don't keep old values when rows are changed
			if (newRows != rows || newCols != cols)
				setTableData(emptyValue);

			// Rebuilds the view at the new size and reloads it from the table data, which is empty
			// if the size changed.
			this.setActive(true);

			refresh();

			// done setting
			updating = false;
			// Runs after updating is cleared, so the rebuilt view's contents and column width are
			// written back to properties.
			syncFromView();
			break;

		case 1: // file to open

			// The last chosen path is passed as the starting point, so the dialog reopens where
			// the user left off.
			File file = FileDialogs.chooseFile(
				".csv", mainFrame,
				"Open CSV File", getInitFile());
			if (file != null)
			{
				setInitFile(file.getPath());
				// The file path is kept even when the read fails and null is returned.
				Vector csvRows = readCsv(file);
				if (csvRows != null)
					getTableView().setData(new FormData("0", csvRows));
				syncFromView();
			}

			break;
		}
	}


	// *** Formatting & Script Generation ****************************************
	protected void buildScript()
	{
		if (getTableView() == null)
			return;

		clearFunctions();

		// collect data from form
		FormData formData;
		formData = getTableView().getData();
		// An empty label falls back to 0, so label "" yields "default: return 0;".
		String defaultValue = (((String) formData.label).length() == 0 ? "0" : (String) formData.label);
		Vector cells = (Vector) formData.value;

		String tab = indent;
		String tab2 = tab + tab;
		StringBuffer sb;

		// For a 1x2 grid with cells "x" and "" and default 0, the source reads m = function(i, j)
		// { switch (i) { case 0: switch (j) { case 0: return x; default: return 0; } } }.
		sb = new StringBuffer(String.format("%s = function(i, j) {\n", functionName));
		// switch on i
		sb.append(tab).append("switch (i) {\n");
		for (int i = 0; i < getRows(); i++)
		{
			// cells must hold at least getRows() rows, each with at least getCols() entries, or
			// elementAt throws ArrayIndexOutOfBoundsException.
			Vector row = (Vector) cells.elementAt(i);
			// A row with no cells gets no case label at all.
			if (row.size() == 0)
				continue;

			sb.append(tab).append(String.format("case %d:\n", i));
			// switch on j
			sb.append(tab2).append("switch (j) {\n");
			for (int j = 0; j < getCols(); j++)
			{
				String cell = (String) row.elementAt(j);

				// An empty cell gets no case, so that column goes to the default branch.
				if (cell.length() == 0)
					continue;

				// The cell text goes into the source unchanged, so it must be a valid JavaScript
				// expression.
				sb.append(tab2).append(String.format("case %d: return %s;\n",
					j, cell));
			}
			sb.append(tab2).append(String.format("default: return %s;\n", defaultValue));
			sb.append(tab2).append("}\n"); // end j switch
		}
		sb.append(tab).append("}\n"); // end i switch
		sb.append("}");

		try
		{
			// The function takes no parameter names and reports a single result named m.
			ScriptFunction function = new ScriptFunction(this, getParentScope(), getName(), getScriptContext());

			function.setParameterNames(new String[0]);
			function.setResultNames(new String[]
			{ functionName });
			function.setSource(sb.toString());

			this.addFunction(function);
		}
		catch (DocException e)
		{
			// Context.reportRuntimeError returns a Rhino EvaluatorException, which is thrown so
			// the script engine sees the failure.
			throw Context.reportRuntimeError(e.getMessage());
		}
	}

	// *** Interface *************************************************************

	/**
	 * publishes the single function name as the labels and variable names
	 */
	public void updateColumnNames()
	{
		if (getTableView() == null)
			return;

		updating = true;

		Vector colNames = new Vector();
		colNames.add(functionName);

		// Labels and variable names always become the single entry m, matching the result name
		// that buildScript registers.
		columnNames = (String[]) colNames.toArray(new String[0]);

		setLabels(this.columnNames);
		setVariableNames(columnNames);

		updating = false;
	}


	public String getTypeName()
	{
		return "Tableau";
	}

	public int getOffset()
	{
		return 0;
	}

	/**
	 * With offset 0 and count 1, the block exposes one output, the function m.
	 */
	public int getCount()
	{
		return 1;
	}

	// rendering
	public Dimension getPreferredSize()
	{
		return new Dimension(getIntProperty(widthKey), getIntProperty(heightKey));
	}

	public Color getColor()
	{
		return Color.magenta;
	}

	private Tableau.TableauView view;

	public DocView createView(ViewContext context)
	{
		// Each call makes a new view; getTableView reads the view held by the superclass rather
		// than this field.
		view = new TableauView(context);
		return view;
	}

	// class TableauView -----------------------------------------------------
	public class TableauView extends DocView
	{

		private DataTablePanel panel;
		final Tableau owner = Tableau.this;

		public TableauView(ViewContext context)
		{
			super(context);
			rebuild();
		}

		public void rebuild()
		{
			// Each call discards the old panel and its listeners and builds a fresh panel sized
			// from the owner's current properties.
			removeAll();

			// A margin of borderWidth pixels on each side, wrapping a lowered bevel.
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));

			setLayout(new BorderLayout());
			panel = new DataTablePanel(owner.getRows(), owner.getCols(), owner.getFormRowHeight(), owner.getFormColumnWidth(), owner);
			panel.getTableModel().addTableModelListener(new TableModelListener()
			{
				@Override public void tableChanged(TableModelEvent e)
				{
					owner.syncFromView();
				}
			});
			panel.getColumnModel().addColumnModelListener(new TableColumnModelListener()
			{
				@Override public void columnAdded(TableColumnModelEvent e)
				{
					owner.syncFromView();
				}

				@Override public void columnRemoved(TableColumnModelEvent e)
				{
					owner.syncFromView();
				}

				@Override public void columnMoved(TableColumnModelEvent e)
				{
					owner.syncFromView();
				}

				@Override public void columnMarginChanged(ChangeEvent e)
				{
					owner.syncFromView();
				}

				@Override public void columnSelectionChanged(ListSelectionEvent e)
				{
					owner.syncFromView();
				}
			});
			// Key releases in the entry field also sync, so typed text reaches the properties.
			panel.getDefaultEntryField().addKeyListener(new KeyAdapter()
			{
				@Override public void keyReleased( KeyEvent e)
				{
					owner.syncFromView();
				}
			});
			add(panel, BorderLayout.CENTER);

			// The view is filled from the stored property through parseTable, using the current
			// row and column counts.
			this.setDataText(owner.getTableData());

			validate();
			repaint();
		}

		public void applyText(String text)
		{

		}

		public String getSerialized()
		{
			// The serialized text goes straight into the table data property through syncFromView.
			return owner.serializeTable(panel.getData());
		}

		public FormData getData()
		{
			return panel.getData();
		}

		public void setDataText(String text)
		{
			panel.setData(owner.parseTable(text));
		}

		public void setData(FormData data)
		{
			panel.setData(data);
		}

		public int getColumnWidth()
		{
			// syncFromView stores this value as the form column width.
			return panel.getColumnWidth();
		}

	}

	// TableauView

	// util -----------------------------------------------------------------

	// parse form data from plain text
	final FormData parseTable(String serialized)
	{
		// With a 2x2 grid, "5,a,b,c,d" gives header 5 and rows [a, b] and [c, d]; missing fields
		// leave rows short, and extra fields are ignored.
		Vector outerList = new Vector();
		String header = emptyText;
		if (serialized != null && serialized.length() > 0)
		{
			// split drops trailing empty strings, so the trailing comma from serializeTable adds
			// no field, but empty cells at the end are dropped as well.
			String[] fields = serialized.split(",");
			if (fields.length > 0)
			{
				int next = 0;
				// null or empty input leaves an empty header and no rows.
				header = fields[next++];
				for (int row = 0; row < getRows(); row++)
				{
					Vector list = new Vector();
					for (int col = 0; col < getCols(); col++)
					{
						if (next < fields.length)
							list.add(fields[next++]);
					}
					outerList.add(list);
				}
			}
		}
		return new FormData(header, outerList);
	}

	/**
	 * serializes the form data, for saving and parsing again later
	 */
	private String serializeTable(FormData data)
	{
		// Writes the label and then each cell, each followed by a comma: label 5 with rows [a, b]
		// and [c, d] gives "5,a,b,c,d,".
		StringBuffer sb = new StringBuffer();
		sb.append((String) data.label).append(",");
		for (Iterator iter = ((Vector) data.value).iterator(); iter.hasNext(); )
		{
			Vector row = (Vector) iter.next();
			for (Iterator iter2 = row.iterator(); iter2.hasNext(); )
			{
				sb.append((String) iter2.next()).append(",");
			}
		}
		return sb.toString();
	}

	Vector splitToList(String serialized)
	{
		Vector list = new Vector();
		// Returns an empty list, where split would return a single empty string.
		if (serialized.length() == 0)
			return list;
		list.addAll(Arrays.asList(serialized.split(",")));
		return list;
	}

	String joinValues(Vector values)
	{
		return arrayToString(values.toArray());
	}

	// accessors ------------------------------------------------------------

	final String getTableData()
	{
		return getStringProperty(tableDataKey);
	}

	public void setTableData(String data)
	{
		setProperty(tableDataKey, data);
	}

	private String getInitFile()
	{
		return getStringProperty(initFileKey);
	}

	private void setInitFile(String filePath)
	{
		setProperty(initFileKey, filePath);
	}

	final int getRows()
	{
		return getIntProperty(rowsKey);
	}

	final int getCols()
	{
		return getIntProperty(colsKey);
	}

	private void setRows(int rows)
	{
		setProperty(rowsKey, rows);
	}

	private void setCols(int cols)
	{
		setProperty(colsKey, cols);
	}

	final int getFormColumnWidth()
	{
		// Falls back to 75 pixels when the property has no integer value.
		return getIntPropertyOrDefault(formColumnWidthKey, defaultColumnWidth);
	}

	private void setFormColumnWidth(int colWidth)
	{
		setProperty(formColumnWidthKey, colWidth);
	}

	final int getFormRowHeight()
	{
		return getIntPropertyOrDefault(formRowHeightKey, defaultRowHeight);
	}

	private void setFormRowHeight(int rowHeight)
	{
		setProperty(formRowHeightKey, rowHeight);
	}

	public boolean isExportable()
	{
		return true;
	}

	@Override public boolean isLocked()
	{
		// While dirty is true, syncFromView ignores view events.
		return dirty;
	}

	public boolean dirty = false;
	public boolean updating = false;

	@Override public void setUpdating(boolean updating)
	{
		this.updating = updating;
	}

	@Override public boolean markChanged()
	{
		// Reports the updating flag that the Properties action and updateColumnNames set around
		// their changes.
		return updating;
	}

	public String cachedData = null;

	private Vector readCsv(File file)
	{
		Vector outputMatrix = new Vector();
		try (BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			String line = reader.readLine();

			while (line != null)
			{
				// Fields are split on commas alone and trimmed, so an empty field keeps its place
				// and a value keeps its inner spaces.
				Vector row = new Vector();
				// The limit -1 also keeps trailing empty fields, so "1,,2," gives four fields.
				for (String field : line.split(",", -1))
				{
					row.add(field.trim());
				}
				outputMatrix.add(row);
				line = reader.readLine();
			}
			return outputMatrix;

		}
		catch (FileNotFoundException e)
		{

		}
		catch (IOException e)
		{

		}
		// Returned when the file cannot be opened or read; the caller then leaves the view as it
		// was.
		return null;
	}

	public void syncFromView()
	{
		// Stops view events from writing back while properties are being changed, which would
		// otherwise overwrite the new values.
		if (isLocked() || updating)
			return;

		if (getTableView() != null)
		{
			setTableData(getTableView().getSerialized());
			// The table's current column width becomes the stored form column width, which the
			// next rebuild uses.
			setFormColumnWidth(getTableView().getColumnWidth());
		}

		updateColumnNames();
	}


	@Override
	public DocView getView()
	{
		// Returns the view with its TableauView type, so callers of getView get the same object
		// that getTableView returns.
		return getTableView();
	}

	public ViewComponent createComponent(ViewContext context)
	{
		// Each call goes through createView, which makes a new view.
		return createView(context);
	}
}
