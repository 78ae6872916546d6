/*
 * Shows the nodes of node set 0 as a grid of ovals, with arrows for each node's outgoing
 * connections. Input COLOR_IN sets a node's color through a ColorRangeChooser and is also applied
 * to COLOR_OUT; input SIZE_IN sets its oval size only while size variation is on. Settings are
 * document properties: initProperties gives defaults, loadSettings reads them, and the Properties
 * dialog in performAction writes them back. updateNodes recomputes the grid shape, rebuilds the
 * raster view and replays input and stored values, while toCell and toIndex convert between node
 * index and cell using cols.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import nova.Nova;
import nova.common.EventData;
import nova.common.InputMessage;
import nova.common.Lookup;
import nova.common.SourceIndex;
import nova.common.ValueContext;
import nova.script.util.ViewUpdater;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.Document;
import nova.visual.util.ColorRangeChooser;
import nova.visual.util.MouseEvents;
import nova.visual.view.DocView;
import nova.visual.view.ViewContext;
import nova.visual.view.display.DisplayEvent;

public class NetViewer extends Document {

	//Color of the background
	public static final Color BACKGROUND_COLOR = Color.gray.brighter();

	//Indices of the node values on the viewer's inputs and its output.
	public static final int COLOR_IN = 0,
							SIZE_IN = 1,
							COLOR_OUT = 2;

	public static final Integer FLAVOR = 2;

	//Keys of the properties stored with this document.
	private static final String ROWS_KEY = "rows",
								COLS_KEY = "cols",
								CONSTANT_KEY = "constant",
								VALUE_KEY = "value",
								COLWIDTH_KEY = "colwidth",
								ROWHEIGHT_KEY = "rowheight",
								CELL_COLORS_KEY = "cell_colors",
								CELL_COLOR_LOW_KEY = "cell_color_low",
								CELL_COLOR_HIGH_KEY = "cell_color_high",
								NUMBER_CELL_COLORS_KEY = "number_cell_colors", 
								START_KEY = "start",
								NODESIZELO_KEY = "nodesizelo",
								NODESIZEHI_KEY = "nodesizehi",
								NODESIZING_KEY = "nodesizing";
	
	//Constants with default values used in initial settings
	private static final boolean DEFAULT_CONSTANT = false;
	private static final int DEFAULT_ROWS = 4,
							 DEFAULT_COLS = 3,
							 DEFAULT_START = 0,
							 DEFAULT_CELL_COLOR_HIGH = 100,
							 DEFAULT_NUMBER_CELL_COLORS = 8,
							 DEFAULT_NODE_SIZE_LO = 0,
							 DEFAULT_START_VALUE = 0,
							 DEFAULT_NODE_SIZE_HI = 100,
							 DEFAULT_ARROW_SIZE = 10,
							 DEFAULT_COLWIDTH = 60,
							 DEFAULT_ROWHEIGHT = 60;
	/**
	 * NodePanel.computeScale clamps at MAX_SCALE, gives BASE_SCALE at the low value and adds
	 * SCALE_FACTOR across the range.
	 */
	static final double 	MAX_SCALE = 2.0,
							BASE_SCALE = 0.5,
							SCALE_FACTOR = 1.5;
	
	/**
	 * Output indices sent by fireOutputs.
	 */
	public static final int[] OUTPUT_INDICES = { 0, 1 };

	/**
	 * This array is shared and mutable. That is why each instance clones it instead of keeping
	 * the reference.
	 */
	private static Color[] PALETTE = {Color.black, Color.red, Color.yellow, Color.green,
		Color.cyan, Color.blue, Color.magenta, Color.white };
	private static final boolean DEFAULT_VARY_SIZE = false;
	
	private static final String DEFAULT_VALUE = "";
	static final Font DEFAULT_FONT = new Font("Arial", Font.BOLD, 11);
	
	public double startValue = DEFAULT_START_VALUE;
	private String cellColorsText = "";
	Color[] cellColors = PALETTE.clone();
	/**
	 * Value range handed to the color chooser together with the palette and color count.
	 */
	private double cellColorLow;
	private double cellColorHigh;
	private int numberCellColors = DEFAULT_NUMBER_CELL_COLORS;
	private boolean varyNodeSize = DEFAULT_VARY_SIZE;
	ColorRangeChooser colorChooser;
	int rows = DEFAULT_ROWS, 
		cols = DEFAULT_COLS;
	/**
	 * Grid shape before the last Properties change; if it differs, clearValue drops the stored
	 * values even in constant mode.
	 */
	private int previousRows = DEFAULT_ROWS, 
		previousCols = DEFAULT_COLS;
	int colWidth = DEFAULT_COLWIDTH, 
		rowHeight = DEFAULT_ROWHEIGHT;
	/**
	 * Cell size before the last change, compared to tell notifySizeChanged whether the size
	 * changed.
	 */
	private int previousColWidth,
		previousRowHeight;
	/**
	 * nodeCount is set by updateNodes; minNodeValue and nodeValueRange feed
	 * NodePanel.computeScale.
	 */
	int nodeCount = 0, 
		minNodeValue = DEFAULT_NODE_SIZE_LO;
	private int maxNodeValue = DEFAULT_NODE_SIZE_HI;
	/**
	 * Must be recomputed whenever either bound changes, as loadSettings and performAction do; it
	 * is 100 with the defaults.
	 */
	int nodeValueRange = maxNodeValue - minNodeValue;
	/**
	 * Whitespace-separated triples of row, column and value, replayed by parseSettings; clearValue
	 * resets it.
	 */
	private String initialValue = DEFAULT_VALUE;
	private NetViewer$NetRasterView rasterView;
	/**
	 * Raw Vector of Node from getNodes(0); populateCells gives the node at position i to cell i.
	 */
	Vector nodes;
	//arrow head size and shape
	int arrowWidth = DEFAULT_ARROW_SIZE; 
	int arrowHeight = DEFAULT_ARROW_SIZE; 
	/**
	 * Triangle with its tip at (arrowWidth, arrowHeight / 2), pointing along +x: with 10 px it is
	 * (0,0), (10,5), (0,10). It has to be rebuilt when either size changes, as loadSettings does.
	 */
	Polygon arrowShape = new Polygon(new int[] { 0, arrowWidth, 0 },
            					 	 new int[] { 0, arrowHeight / 2, arrowHeight }, 3);
	
	public static String icon = "netviewer.gif";
	public static String info = "NetViewer";
	
	/**
	 * Ignores both counts; the names follow the order COLOR_IN, SIZE_IN, COLOR_OUT.
	 */
	public static String[] LABELS(Integer inputCount, Integer outputCount) {
		return new String[] { "NodeColorIn", "NodeSizeIn", "NodeColorOut" };
	}

	/**
	 * Defaults, initNew, then the first grid build; the second constructor restores saved state
	 * instead of calling initNew.
	 */
	public NetViewer(String name, Integer id, NVFrame frame) {
		super(name, id, frame);
		initProperties();
		initNew();
		updateNodes();
	}

	public NetViewer(String name, Integer id, DocState state, NVFrame frame) {
		super(name, id, state, frame);
		initProperties();
		restoreState(state);
		updateNodes();
	}

	private void initProperties() {
		// Alternating key and value pairs holding the defaults. COLWIDTH_KEY and ROWHEIGHT_KEY get
		// none, and loadSettings falls back to 60 when reading them fails.
		setProperties(new String[] { ROWS_KEY, Integer.toString(DEFAULT_ROWS),
						 COLS_KEY, Integer.toString(DEFAULT_COLS),
						 CONSTANT_KEY, Boolean.toString(DEFAULT_CONSTANT),
						 VALUE_KEY, DEFAULT_VALUE, 
						 CELL_COLOR_LOW_KEY, Double.toString(DEFAULT_START),
						 CELL_COLOR_HIGH_KEY, Double.toString(DEFAULT_CELL_COLOR_HIGH),
						 CELL_COLORS_KEY, MouseEvents.colorsToString(cellColors),
						 START_KEY, Double.toString(startValue),
						 NODESIZING_KEY, Boolean.toString(varyNodeSize),
						 NODESIZELO_KEY, Integer.toString(minNodeValue),
						 NODESIZEHI_KEY, Integer.toString(maxNodeValue),
						 NUMBER_CELL_COLORS_KEY,Integer.toString(DEFAULT_NUMBER_CELL_COLORS)});
		// Index 0 opens the Properties dialog in performAction.
		setActions(new String[] { "Properties..."});
	}

	public void loadSettings() {
		String[] labels = LABELS(Integer.valueOf(getInputCount()), Integer.valueOf(getOutputCount()));
		setLabels(labels);
		
		initialValue = getProperty(VALUE_KEY);
		this.cellColorsText = getProperty(CELL_COLORS_KEY);
		
		// If either read fails, both fall back to the 4 by 3 default.
		try {
			this.rows = getIntProperty(ROWS_KEY);
			this.cols = getIntProperty(COLS_KEY);
		} catch (Exception e) {
			this.rows = DEFAULT_ROWS;
			this.cols = DEFAULT_COLS;
		}

		// One try for all: the first failing read leaves that field and every later one at its
		// earlier value, nodeValueRange included.
		try {
			this.numberCellColors = getIntProperty(NUMBER_CELL_COLORS_KEY);
			this.cellColorLow = getDoubleProperty(CELL_COLOR_LOW_KEY);
			this.cellColorHigh = getDoubleProperty(CELL_COLOR_HIGH_KEY);
			this.startValue = getDoubleOrDefault(START_KEY, Double.valueOf(DEFAULT_START));
			this.varyNodeSize = getBooleanOrDefault(NODESIZING_KEY, Boolean.valueOf(false));
			this.minNodeValue = getIntOrDefault(NODESIZELO_KEY,Integer.valueOf(DEFAULT_NODE_SIZE_LO));
			this.maxNodeValue = getIntOrDefault(NODESIZEHI_KEY,Integer.valueOf(DEFAULT_NODE_SIZE_HI));
			this.nodeValueRange = (this.maxNodeValue - this.minNodeValue);
		} catch (Exception e) {}
	
		previousColWidth = colWidth;
		previousRowHeight = rowHeight;
		
		try{ this.colWidth = getIntProperty(COLWIDTH_KEY); } catch (Exception e) { colWidth = DEFAULT_COLWIDTH; }
		try{ this.rowHeight = getIntProperty(ROWHEIGHT_KEY); } catch (Exception e) { rowHeight = DEFAULT_ROWHEIGHT;}
		
		// Cells under 40 px in either direction get an 8 px arrowhead, rebuilt from the new sizes.
		if ((colWidth < 40) || (rowHeight < 40)) {
			this.arrowWidth = DEFAULT_ARROW_SIZE - 2;
			this.arrowHeight = DEFAULT_ARROW_SIZE - 2;
			this.arrowShape = new Polygon(new int[] { 0, arrowWidth, 0 },
										  new int[] { 0, arrowHeight / 2, arrowHeight }, 3);
		}
		
		setPortCounts(2, 2);
		// parseSettings replaces cellColors from the stored text before the chooser is built, so
		// the chooser gets the saved palette.
		parseSettings(initialValue, cellColorsText);
		colorChooser = new ColorRangeChooser(cellColors, cellColorLow, cellColorHigh, numberCellColors);
	}

	public int getInputCount() { return 2; }
	public int getOutputCount() { return 1; }
	public Double getDefaultValue(int index) { return Double.valueOf(0.0D); }

	@Override
	protected void applyValue(int outputIndex, double value, ValueContext context, Object wasChanged) {
		// In constant mode the last argument becomes 0.0 rather than the caller's wasChanged.
		super.applyValue(outputIndex, value, context, this.isConstant() ? Double.valueOf(0.0D) : wasChanged);
	}
	
	@Override
	public Object computeValue(double t, int index, ValueContext context) {
		// A constant document is always evaluated at time 0.
		return super.computeValue(isConstant() ? 0.0D : t, index, context);
	}

	@Override
	public void updateNodes() {
		super.updateNodes();
		// Order matters: rows comes from the node count before the view is rebuilt, the rebuild
		// resets every cell to 0, current inputs are then replayed, and stored values come last,
		// so they win.
		nodeCount = getNodeCount(0);
		nodes = getNodes(0);
		// Rows is the node count divided by cols rounded up, or 1 when there are no nodes: 10
		// nodes in 3 columns give 4.
		this.rows = (nodeCount == 0 ? 1 : nodeCount / cols + (nodeCount % cols > 0 ? 1 : 0));
		setDimensions(this.rows, this.cols);
		rasterView.rebuildLayout();
		for (int index = 0; index < nodeCount; index++) {
			// Each node's index is set as the key before its input is read, so the replayed value
			// lands on that cell.
			nodeContext.setKey(Integer.valueOf(index));
			Object value = getInputValue(0.0d, COLOR_IN, nodeContext);
			// A missing or non-Double input counts as 0.
			setNodeValue(COLOR_IN,Double.valueOf(value == null ? 0.0D:(value instanceof Double ? 
					((Double)value).doubleValue() : 0.0D)), nodeContext);
			if (this.varyNodeSize) {
				value = getInputValue(0.0d, SIZE_IN, nodeContext);
				setNodeValue(SIZE_IN, Double.valueOf(value == null ? 0.0D:(value instanceof Double ? 
						((Double)value).doubleValue() : 0.0D)), nodeContext);
			}
		}
		parseSettings(this.initialValue, this.cellColorsText);
	}

	/**
	 * Size values (SIZE_IN) are dropped unless varyNodeSize is on. The context key must be the
	 * Integer cell index. Values are rounded with Math.rint, so 2.5 becomes 2 and 3.5 becomes 4.
	 */
	public void setNodeValue(int index, Double value, ValueContext context) {
		if ((index != SIZE_IN) || (varyNodeSize)) {
			// Color values also go to COLOR_OUT at the current time, even before the view exists.
			if (index == COLOR_IN) { applyValue(COLOR_OUT, currentTime, context, value); }
			Integer currentIndex = (Integer)context.getKey();
			// The cell is updated only when value, view and key are all present.
			if ((value != null) && (rasterView != null) && (currentIndex != null)) {
				if (index == COLOR_IN) {
					// Color sets fill and tooltip and repaints; size only changes the oval scale.
					rasterView.setCellValue(currentIndex.intValue(), (int)Math.rint(value.doubleValue()));
				} else {
					rasterView.updateCellValue(currentIndex, (int)Math.rint(value.doubleValue()));
				}
			}
		}
	}

	public void publishEvent(EventData event, int kind) {
		this.getEventBus().publish(new DisplayEvent(this, kind, event));
	}

	public void refreshNodes() {
		updateNodes();
	}

	@Override
	public void updateAfterChange() {
		updateNodes();
	}

	public void fireOutputs(double t) {
		sendOutputs(t, OUTPUT_INDICES);
	}

	/**
	 * Indices other than 0 and 1 are ignored. The message source becomes the context key.
	 */
	public void applyInput(int index, Object source, boolean flag) {
		// source must be an InputMessage whose source is an Integer node index, since setNodeValue
		// casts the context key.
		InputMessage message = (InputMessage)source;
		switch (index) {
		case COLOR_IN:
		case SIZE_IN:
			nodeContext.setKey(message.getSource());
			// A null result still reaches applyValue for COLOR_IN but changes no cell.
			Double value = MouseEvents.toDouble(message.value);
			setNodeValue(index, value, nodeContext);
			break;
		}
	}

	public void performAction(int index) {
		switch (index) {
		case 0:
			// Columns are limited to 1 through 1000; rows follow from cols in setCols.
			final SpinnerNumberModel rowsModel = new SpinnerNumberModel(this.rows, 1, 1000, 1);
			final JSpinner rowsSpinner = new JSpinner(rowsModel);
			final SpinnerNumberModel colsModel = new SpinnerNumberModel(this.cols, 1, 1000, 1);
			final JSpinner colsSpinner = new JSpinner(colsModel);
			
			final JTextField rowHeightField = new JTextField(5),
				colWidthField = new JTextField(5),
				minValueField = new JTextField(5),
				maxValueField = new JTextField(5),
				startValueField = new JTextField(5);
			JCheckBox varySizeBox = new JCheckBox();
			final JLabel colsLabel = new JLabel("Cols");
			final JLabel rowHeightLabel = new JLabel("Row Height");
			final JLabel colWidthLabel = new JLabel("Col Width");
			final JLabel startValueLabel = new JLabel("Init. Node Value");
			final JLabel varySizeLabel = new JLabel("Vary Node Size?");
			final JLabel minValueLabel = new JLabel("Small Node Value");
			final JLabel maxValueLabel = new JLabel("Large Node Value");
			final JCheckBox constantBox = new JCheckBox("Constant");
			final JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(0, 2, 5, 0));
			panel.add(colsLabel);
			panel.add(colsSpinner);
			panel.add(rowHeightLabel);
			panel.add(rowHeightField);
			panel.add(colWidthLabel);
			panel.add(colWidthField);
			panel.add(startValueLabel);
			panel.add(startValueField);
			panel.add(varySizeLabel);
			panel.add(varySizeBox);
			panel.add(minValueLabel);
			panel.add(minValueField);
			panel.add(maxValueLabel);
			panel.add(maxValueField);
			panel.add(constantBox);
			
			rowsSpinner.setValue(Integer.valueOf(this.rows));
			rowHeightField.setText(Integer.toString(this.rowHeight));
			colWidthField.setText(Integer.toString(this.colWidth));
			startValueField.setText(Nova.numberFormat.format(this.startValue));
			varySizeBox.setSelected(this.varyNodeSize);
			minValueField.setText(Integer.toString(this.minNodeValue));
			maxValueField.setText(Integer.toString(this.maxNodeValue));
			constantBox.setSelected(this.isConstant());
			
			Box theBox = Box.createHorizontalBox();
			theBox.add(panel);
			Box colorPaneBox = Box.createVerticalBox();
			colorPaneBox.add(theBox);

			JPanel southPanel = new JPanel();
			southPanel.setLayout(new BorderLayout());
			JPanel eastPanel = new JPanel();
			southPanel.add(eastPanel, BorderLayout.CENTER);
			eastPanel.add(colorPaneBox);
			// The new chooser replaces colorChooser before the dialog opens, so it stays in place
			// even after Cancel.
			colorChooser = new ColorRangeChooser(this.cellColors, this.cellColorLow, this.cellColorHigh,this.numberCellColors, "Node");
			JPanel cp = new JPanel();

			cp.add(colorChooser);
			eastPanel.add(cp, BorderLayout.EAST);

			int result = JOptionPane.showConfirmDialog(getDialogParent(), southPanel, "Properties", JOptionPane.OK_CANCEL_OPTION);
			// Cancel, or closing the dialog, leaves every setting unchanged.
			if (result != JOptionPane.OK_OPTION) {
				break;
			}
			// Each text field has its own catch, so an entry that does not parse keeps its old
			// value without a message.
			try {
				this.cellColors = colorChooser.getPalette().getColors();
				this.numberCellColors = colorChooser.getPalette().getColorCount();
				this.cellColorLow = colorChooser.getLow();
				this.cellColorHigh = colorChooser.getHigh();

				// setCols also recomputes rows and stores both, so rows is already current when
				// ROWS_KEY is written below. The grid it had is saved first for clearValue.
				this.previousRows = this.rows;
				this.previousCols = this.cols;
				setCols(((Integer)colsSpinner.getValue()).intValue());
				this.varyNodeSize = varySizeBox.isSelected();
				
				setConstant(constantBox.isSelected()); 				
				
				// Saved before the fields are read, for the notifySizeChanged check.
				previousColWidth = colWidth;
				previousRowHeight = rowHeight;
				
				//Assign the values from the text fields.
				try{ this.colWidth = Integer.parseInt(colWidthField.getText()); } 
				catch (Exception exc) {}
				try{ this.rowHeight = Integer.parseInt(rowHeightField.getText());} 
				catch(Exception exc) {}
				try{ this.minNodeValue = Integer.parseInt(minValueField.getText());}
				catch(Exception exc) {}
				try{ this.maxNodeValue = Integer.parseInt(maxValueField.getText());}
				catch(Exception exc) {}
				try{ this.startValue = Nova.numberFormat.parse(startValueField.getText()).doubleValue();}
				catch(Exception exc) {}
				
				// Recomputed from the possibly new bounds; equal bounds give 0.
				this.nodeValueRange = (this.maxNodeValue - this.minNodeValue);
				// The assignment also updates cellColorsText, which updateNodes passes to
				// parseSettings, so the new palette survives the rebuild.
				setProperty(CELL_COLORS_KEY, cellColorsText = MouseEvents.colorsToString(this.cellColors));
				setProperty(NUMBER_CELL_COLORS_KEY,Integer.valueOf(this.numberCellColors));
				setProperty(CELL_COLOR_LOW_KEY, Double.valueOf(this.cellColorLow));
				setProperty(CELL_COLOR_HIGH_KEY, Double.valueOf(this.cellColorHigh));
				setProperty(ROWHEIGHT_KEY, Integer.toString(rowHeight));
				setProperty(COLWIDTH_KEY, Integer.toString(colWidth));
				setProperty(ROWS_KEY,Integer.toString(this.rows));
				setProperty(COLS_KEY,Integer.toString(this.cols));
				setProperty(NODESIZING_KEY,Boolean.toString(this.varyNodeSize));
				setProperty(NODESIZELO_KEY,Integer.toString(this.minNodeValue));
				setProperty(NODESIZEHI_KEY,Integer.toString(this.maxNodeValue));
				setProperty(START_KEY,Double.toString(this.startValue));
			} catch (NumberFormatException e) {
				JOptionPane.showInternalMessageDialog(getDialogParent(), "Number Format Error", "Error", JOptionPane.ERROR_MESSAGE);
			} catch (ParseException e2) {
				JOptionPane.showInternalMessageDialog(getDialogParent(), "Number Format Error", "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Runs after OK even if a format error was shown. Stored values are dropped when the
			// grid shape changed or the document is not constant, and the grid is rebuilt.
			clearValue((this.rows != this.previousRows) || (this.cols != this.previousCols));
			notifySizeChanged((this.colWidth != this.previousColWidth)|| 
					(this.rowHeight != this.previousRowHeight));
			break;
		// Index 1 always clears the stored values.
		case 1: clearValue(true); break;
		}
	}
	
	/**
	 * flag forces clearing in constant mode, and a non-constant document always clears; either way
	 * the grid is rebuilt.
	 */
	private void clearValue(boolean flag) {
		if ((!this.isConstant()) || (flag)) {
			this.initialValue = DEFAULT_VALUE;
			setProperty(VALUE_KEY, this.initialValue);
		}
		updateNodes();
	}

	/**
	 * The same count changes nothing. numCols must be positive because rows divides by it; the
	 * dialog keeps it in 1 to 1000. Example: 7 nodes in 2 columns give 4 rows.
	 */
	public void setCols(int numCols) {
		if (this.cols == numCols) {
			return;
		}
		this.previousCols = this.cols;
		this.cols = numCols;
		int nodeCount = getNodeCount(0);
		this.rows = (nodeCount == 0 ? 1 : nodeCount / cols + (nodeCount % cols > 0 ? 1 : 0));
		setProperties(new String[] { ROWS_KEY, Integer.toString(this.rows), COLS_KEY, Integer.toString(this.cols) });
	}

	public boolean isConstant() {
		// A missing property counts as false.
		return getProperty(CONSTANT_KEY) == null ? false : getBooleanProperty(CONSTANT_KEY).booleanValue();
	}

	public void setConstant(boolean constant) {
		setProperty(CONSTANT_KEY, Boolean.valueOf(constant));
	}

	public String getTypeName() { return "NetViewer"; }
	public Integer getFlavor() { return FLAVOR; }

	public Dimension getPanelSize() {
		// Grid size plus 44 px each way: 3 columns of 60 px give width 224.
		return new Dimension(colWidth * cols + 40 + 4, this.rowHeight * rows + 40 + 4);
	}
	
	public Color getBackgroundColor() { return BACKGROUND_COLOR; }

	/**
	 * values is read three tokens at a time as row, column and value, and a triple with a
	 * non-numeric part is skipped. colorCode is split on spaces and commas and read in groups of
	 * three as red, green and blue. The result replaces cellColors as a whole.
	 */
	private void parseSettings(String values, String colorCode) {
		if (values != null) {
			StringTokenizer valueToks = new StringTokenizer(values);
			while (valueToks.hasMoreElements()) {
				String rowText = valueToks.nextToken();
				String colText = valueToks.nextToken();
				String cellValueText = valueToks.nextToken();

				try {
					int rowVal = Integer.parseInt(rowText);
					int colVal = Integer.parseInt(colText);
					// The cell becomes a node index using the current cols.
					nodeContext.setKey(Integer.valueOf(toIndex(new SourceIndex(rowVal, colVal))));
					setNodeValue(COLOR_IN, Double.valueOf(Double.parseDouble(cellValueText)), nodeContext);
				} catch (NumberFormatException e) {
					// value not set
				}
			}
		}
		if (colorCode != null) {
			Vector colorList = new Vector();
			StringTokenizer colorTokens = new StringTokenizer(colorCode, " ,");
			while (colorTokens.hasMoreElements()) {
				int red = Integer.parseInt(colorTokens.nextToken());
				int green = Integer.parseInt(colorTokens.nextToken());
				int blue = Integer.parseInt(colorTokens.nextToken());
				Color newColor = new Color(red, green, blue);
				colorList.add(newColor);
			}
			cellColors = ((Color[])colorList.toArray(new Color[colorList.size()]));
		}
		if (rasterView != null) {
			rasterView.repaint();
		}
	}

	// Passes the selected cell to the view updater connected to the first input.
	void notifyCellSelected(int row, int col) {
		// Same index as toIndex: row 1, column 2 with 3 columns gives 5.
		selectedCell = Integer.valueOf(row * cols + col);
		lookupContext.setKey(Lookup.VIEW_UPDATER);
		Object listener = getInputValue(currentTime, COLOR_IN, lookupContext);
		if (listener != null) {
			((ViewUpdater)listener).updateView(new Object[] { selectedCell });
		}
	}

	public DocView createRasterView(ViewContext informationContext) {
		// updateNodes and setNodeValue reach the view through this field.
		rasterView = new NetViewer$NetRasterView(this, this, informationContext);
		return rasterView;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public SourceIndex toCell(Integer index) {
		// Index 7 with 3 columns gives row 2, column 1; toIndex reverses it while cols is
		// unchanged.
		return new SourceIndex(index.intValue() / cols, index.intValue() % cols);
	}

	public int toIndex(SourceIndex cell) {
		return cell.getRow() * cols + cell.getColumn();
	}

}
