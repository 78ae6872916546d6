/*
 * Document item that shows a grid of colored cells with agents moving over it and lets a user edit
 * both. It reads grid size and type, cell values, and agent colors, sizes and positions from its
 * four inputs, and stores agent colors, cell values and the agent count as outputs. It passes them
 * all to its AgentViewerView. Settings live in string properties: applySettings and handleAction
 * move them between properties and fields, and reloadView refills the grid from the inputs or the
 * start value. In interactive mode (the constant property), edits are saved as the avalue and
 * cvalue strings and laid over each reload.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import nova.Nova;
import nova.common.AgentDatum;
import nova.common.CellDatum;
import nova.common.GridSize;
import nova.common.Payload;
import nova.common.Query;
import nova.common.SourceIndex;
import nova.common.ValueContext;
import nova.script.host.AgentVector;
import nova.script.host.NSComponent;
import nova.script.host.SimWorld;
import nova.script.host.VPlugin$IndexedComponent;
import nova.script.host.nvlink.AgentDataProvider;
import nova.script.util.AgentSpotter;
import nova.script.util.ViewUpdater;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.AgentVectorItem;
import nova.visual.doc.CellMatrixItem;
import nova.visual.doc.DataItem;
import nova.visual.doc.DocItem;
import nova.visual.doc.PluginDocItem;
import nova.visual.doc.SimWorldItem;
import nova.visual.util.ColorRangePanel;
import nova.visual.util.MouseEvents;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;
import nova.visual.view.display.DisplayEvent;

public class AgentViewerX extends PluginDocItem {

    public static final Integer[] FLAVOR = {2, 4, 4, 1};

    public static String icon = "aviewr.gif";

    public static String info = "AgentViewerX";

    /**
     * Default cell palette of eight colors, matching DEFAULT_COLOR_COUNT.
     */
    private static final Color[] DEFAULT_CELL_COLORS = {Color.black,
        Color.red,
        Color.yellow,
        Color.green,
        Color.cyan,
        Color.blue,
        Color.magenta,
        Color.white};

    /**
     * Default agent palette, indexed by a record's color index. Every index given to it, whether
     * from resyncAgents, newAgentRec or a saved string, must be below its length of 8.
     */
    static final Color[] DEFAULT_AGENT_COLORS = {Color.green,
        Color.red,
        Color.black,
        Color.cyan,
        Color.magenta,
        Color.blue,
        Color.yellow,
        Color.white};

    /**
     * Names of the properties that hold this item's settings; applySettings reads them back, and
     * handleAction writes them when the dialog is confirmed.
     */
    private static final String KEY_START = "start";

    private static final String KEY_AVALUE = "avalue";

    private static final String KEY_CVALUE = "cvalue";

    private static final String KEY_AGENT_COLOR_ASSIGNED = "agent_color_assigned";

    private static final String KEY_AGENT_COLORS = "agent_colors";

    private static final String KEY_AGENT_VALS = "agent_vals";

    private static final String KEY_CELL_COLORS = "cell_colors";

    private static final String KEY_CELL_COLOR_LOW = "cell_color_low";

    private static final String KEY_CELL_COLOR_HIGH = "cell_color_high";

    private static final String KEY_NUMBER_CELL_COLORS = "number_cell_colors";

    private static final String KEY_AGENT_SIZE_LO = "agentsizelo";

    private static final String KEY_AGENT_SIZE_HI = "agentsizehi";

    private static final String KEY_BGIMAGE_FILE = "bgimagefile";

    private static final String KEY_AGIMAGE_FILE = "agimagefile";

    private static final String KEY_AGENT_ICON = "agenticon";

    private static final String KEY_COL_WIDTH = "colwidth";

    private static final String KEY_ROW_HEIGHT = "rowheight";

    private static final String KEY_AGENT_SIZING = "agentsizing";

    private static final String KEY_NUMBER_AGENT_COLORS = "number_agent_colors";

    private static final String KEY_CELL_SOURCE = "cellsource";

    private static final String KEY_CELL_TARGET = "celltarget";

    private static final String KEY_SOURCE = "source";

    private static final String KEY_AGENT_SOURCE = "agentsource";

    private static final String KEY_AGENT_TARGET = "agenttarget";

    private static final String KEY_TARGET = "target";

    private static final String KEY_ROWS = "rows";

    private static final String KEY_COLS = "cols";

    private static final String KEY_HEX = "hex";

    private static final String KEY_CONSTANT = "constant";

    private static final int DEFAULT_ROWS = 8;

    private static final int DEFAULT_COLS = 8;

    /**
     * Used by the agent pane's scaleSize: 5 + 45 × the size's place in the low-to-high range,
     * capped at 50 and divided by 10, so scales run from 0.5 to 5 within the range.
     */
    static final int SCALE_MAX = 50;

    static final int SCALE_BASE = 5;

    static final int SCALE_RANGE = 45;

    private static final int MIN_AGENT_SIZE = 0;

    private static final int MAX_AGENT_SIZE = 100;

    /**
     * Starting number of colors in both palettes and both color panels.
     */
    private static final int DEFAULT_COLOR_COUNT = 8;

    public static final int ACTION_PROPERTIES = 0;

    public static final int ACTION_RESET = 1;

    private static final int DEFAULT_CELL_SIZE = 10;

    private static final int[] UPDATE_KINDS = {0, 1, 2};

    /**
     * Paired by index with DEFAULT_AGENT_COLORS to build colorTable: value 0 maps to green, 1 to
     * red, and so on.
     */
    private static final Double[] DEFAULT_AGENT_VALS = {0.0, 1., 2., 3., 4.,
    5., 6., 7.};

    private static final int[] OUTPUT_SIZES = {2, 5, 5, 1};

    /**
     * Both arrays have four entries, giving four inputs and four outputs, whose names LABELS lists
     * in that order.
     */
    private static final int[] INPUT_SIZES = {2, 4, 4, 2};

    /**
     * An empty file name or saved string means there is none.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * Every icon kind, offered in the dialog's chooser and matched by name when settings load.
     */
    private static final AgentViewerX$Iconery[] iconeryList = AgentViewerX$Iconery.icons;

    private AgentViewerX$AgentViewerView agentView;

    /**
     * Saved interactive agents as five integers each: id, pixel x, pixel y, color index and size,
     * written by buildValueString(false).
     */
    String avalue = "";

    /**
     * Saved interactive cells as row, column and value triples for nonzero active cells, written
     * by buildValueString(true).
     */
    String cvalue = "";

    /**
     * Text forms of agentVals, agentColors and cellColors as read from properties;
     * applySavedValues parses them into the arrays.
     */
    private String agentValsText = "";

    private String agentColorsText = "";

    private String cellColorsText = "";

    int rows = DEFAULT_ROWS;

    int cols = DEFAULT_COLS;

    /**
     * Grid and cell sizes before the last change; refreshView compares them with the current ones
     * to choose between a full rebuild and an icon refresh.
     */
    int prevRows;

    int prevCols;

    /**
     * Default cell size is 10 pixels (DEFAULT_CELL_SIZE); applySettings falls back to the
     * same figure.
     */
    int colWidth = DEFAULT_CELL_SIZE;

    int rowHeight = DEFAULT_CELL_SIZE;

    int prevColWidth;

    int prevRowHeight;

    /**
     * Half a cell, added to hex bounding-box corners and to discrete positions so agents sit in
     * the middle of a cell; recomputed whenever the cell size changes.
     */
    int colOffset = colWidth / 2;

    int rowOffset = rowHeight / 2;

    /**
     * Copies, so editing these arrays leaves the defaults untouched.
     */
    Double[] agentVals = DEFAULT_AGENT_VALS.clone();

    Color[] agentColors = DEFAULT_AGENT_COLORS.clone();

    Color[] cellColors = DEFAULT_CELL_COLORS.clone();

    /**
     * Set from the input's grid type in reloadView and saved as the hex property; in hexagonal
     * mode only cells whose row and column share parity exist.
     */
    boolean hexagonal;

    /**
     * When true, agent colors are interpolated from agent values and input 0 is read for them;
     * otherwise each record's palette color is used.
     */
    boolean agentColorAssigned = false;

    /**
     * When true, input 2 is read for agent size and icons are scaled by it.
     */
    boolean agentSizing = false;

    /**
     * File names resolved against the project's base directory; the prev names let loadImage skip
     * a file whose name has not changed.
     */
    private String bgImageFile = EMPTY_TEXT;

    private String agentImageFile = EMPTY_TEXT;

    private String prevBgFileName = EMPTY_TEXT;

    private String prevAgentFileName = EMPTY_TEXT;

    /**
     * Maps each of the first numAgentColors agent values to its color; a repeated value keeps the
     * color given last.
     */
    protected Hashtable colorTable = new Hashtable();

    int agentSizeLo = MIN_AGENT_SIZE;

    private int agentSizeHi = MAX_AGENT_SIZE;

    /**
     * Divisor in the agent pane's size scaling; recomputed whenever the low or high end changes.
     */
    int agentSizeRange = agentSizeHi - agentSizeLo;

    /**
     * colorTable's keys in ascending order, used for interpolation between neighboring values.
     */
    Double[] sortedValues;

    double cellColorLow;

    double cellColorHigh;

    /**
     * Number of palette entries in use, taken from the color panels and saved with the other
     * settings.
     */
    int numCellColors = DEFAULT_COLOR_COUNT;

    int numAgentColors = DEFAULT_COLOR_COUNT;

    /**
     * Supplies the step, low and high that cell clicks use and the value-to-color mapping for
     * cells; recreated in applySettings and in the dialog.
     */
    ColorRangePanel cellColorPanel;

    private ColorRangePanel agentColorPanel;

    /**
     * Value every cell takes when the view reloads from the start, set in the dialog as the
     * initial cell value.
     */
    private double startValue = 0.0;

    /**
     * Number of agent records the view should hold; resyncAgents compares its table size with
     * this.
     */
    int agentCount = 0;

    /**
     * Reused by every setAgentValue call, which overwrites the id it holds before storing the
     * output.
     */
    private ValueContext agentContext = ValueContext.create();

    /**
     * Current icon, one of the shared instances in iconeryList, so identity comparison finds it in
     * the dialog's chooser.
     */
    AgentViewerX$Iconery agentIcon = iconeryList[0];

    private File bgFile = null;

    private File agentFile = null;

    /**
     * Taken from the world connected to input 3; when true on a square grid, agents are shifted by
     * half a cell.
     */
    boolean discrete = false;

    /**
     * Interactive agents by id, with position in cell units, color value and size; returned sorted
     * as output kind 7 and read for kinds 4 and 6.
     */
    Hashtable spotters = new Hashtable();

    /**
     * Cut by the view into tiles of one cell each; null leaves plain colored cells.
     */
    BufferedImage bgImage = null;

    /**
     * When set, it is drawn for every agent in place of the pre-rendered icon.
     */
    BufferedImage agentImage = null;

    String viewType;

    /**
     * Registers default properties, runs initDefaults, then fills the view with the start value.
     */
    public AgentViewerX(String name, Integer id, NVFrame document) {

        super(name, id, document);
        initSettings();
        initDefaults();
        reloadView(startValue);
    }

    /**
     * Registers default properties, loads the saved state, then fills the view with the start
     * value.
     */
    public AgentViewerX(String name,
        Integer id,
        DocState state,
        NVFrame document) {

        super(name, id, state, document);
        initSettings();
        loadState(state);
        reloadView(startValue);
    }

    public void initSettings() {

        // The current size becomes the previous size, so refreshView sees no grid change until the
        // size is edited.
        prevRows = rows;
        prevCols = cols;
        // Key and default value pairs; agent values and colors are stored in MouseEvents' encoded
        // text, the text applySavedValues later parses.
        setDefaultProperties(new String[] {KEY_ROWS,
            Integer.toString(rows),
            KEY_COLS,
            Integer.toString(cols),
            KEY_CONSTANT,
            Boolean.toString(false),
            KEY_AVALUE,
            EMPTY_TEXT,
            KEY_CVALUE,
            EMPTY_TEXT,
            KEY_START,
            Double.toString(0.0),
            KEY_AGENT_COLOR_ASSIGNED,
            Boolean.toString(agentColorAssigned),
            KEY_AGENT_VALS,
            MouseEvents.encode(agentVals),
            KEY_AGENT_COLORS,
            MouseEvents.encode(agentColors),
            KEY_CELL_COLOR_LOW,
            Double.toString(0.0),
            KEY_CELL_COLOR_HIGH,
            Double.toString(100.0),
            KEY_CELL_COLORS,
            MouseEvents.encode(cellColors),
            KEY_NUMBER_CELL_COLORS,
            Integer.toString(DEFAULT_COLOR_COUNT),
            KEY_NUMBER_AGENT_COLORS,
            Integer.toString(DEFAULT_COLOR_COUNT),
            KEY_HEX,
            Boolean.toString(hexagonal),
            KEY_AGENT_ICON,
            agentIcon.toString(),
            KEY_AGENT_SIZING,
            Boolean.toString(agentSizing),
            KEY_AGENT_SIZE_LO,
            Integer.toString(agentSizeLo),
            KEY_AGENT_SIZE_HI,
            Integer.toString(agentSizeHi),
            KEY_BGIMAGE_FILE,
            bgImageFile,
            KEY_AGIMAGE_FILE,
            agentImageFile});
        // Label order matches handleAction: index 0 (ACTION_PROPERTIES) opens the dialog, and index 1
        // (ACTION_RESET) resets.
        setActionLabels(new String[] {"Properties...", "Reset"});
    }

    /**
     * Copies the saved properties into fields, rebuilds the color table and both color panels,
     * sizes the grid, sets every cell to the start value and loads images. Port labels are set
     * first.
     */
    public void applySettings() {

        setPortLabels(LABELS(getInputCount(), getOutputCount()));
        avalue = getProperty(KEY_AVALUE);
        cvalue = getProperty(KEY_CVALUE);
        agentColorAssigned = getBooleanProperty(KEY_AGENT_COLOR_ASSIGNED);
        agentValsText = getProperty(KEY_AGENT_VALS);
        agentColorsText = getProperty(KEY_AGENT_COLORS);
        cellColorsText = getProperty(KEY_CELL_COLORS);
        String iconName = getProperty(KEY_AGENT_ICON);
        try {
            // If either rows or cols cannot be read, both fall back to 8 together.
            rows = getIntProperty(KEY_ROWS);
            cols = getIntProperty(KEY_COLS);
        } catch (Exception e) {
            rows = DEFAULT_ROWS;
            cols = DEFAULT_COLS;
        }
        agentSizing = getPropertyOrDefault(KEY_AGENT_SIZING, Boolean.FALSE);
        numCellColors = getIntProperty(KEY_NUMBER_CELL_COLORS);
        numAgentColors =
            getPropertyOrDefault(KEY_NUMBER_AGENT_COLORS, Integer.valueOf(DEFAULT_COLOR_COUNT));
        cellColorLow = getDoubleProperty(KEY_CELL_COLOR_LOW);
        cellColorHigh = getPropertyOrDefault(KEY_CELL_COLOR_HIGH, Double.valueOf(100.0));
        hexagonal = getPropertyOrDefault(KEY_HEX, Boolean.FALSE);
        startValue = getPropertyOrDefault(KEY_START, Double.valueOf(0.0));
        agentSizeLo = getPropertyOrDefault(KEY_AGENT_SIZE_LO, Integer.valueOf(MIN_AGENT_SIZE));
        agentSizeHi = getPropertyOrDefault(KEY_AGENT_SIZE_HI, Integer.valueOf(MAX_AGENT_SIZE));
        bgImageFile = getPropertyOrDefault(KEY_BGIMAGE_FILE, EMPTY_TEXT);
        agentImageFile = getPropertyOrDefault(KEY_AGIMAGE_FILE, EMPTY_TEXT);
        agentSizeRange = agentSizeHi - agentSizeLo;
        try {
            colWidth = getIntProperty(KEY_COL_WIDTH);
        } catch (Exception e) {
            colWidth = DEFAULT_CELL_SIZE;
        }
        // colOffset and rowOffset follow the width and height read just above.
        colOffset = colWidth / 2;
        try {
            rowHeight = getIntProperty(KEY_ROW_HEIGHT);
        } catch (Exception e) {
            rowHeight = DEFAULT_CELL_SIZE;
        }
        rowOffset = rowHeight / 2;
        // Parses the saved strings before colorTable is built from agentVals and agentColors; the
        // agent part, icon included, is skipped while no view exists.
        applySavedValues(iconName);
        colorTable.clear();
        // agentVals and agentColors must each hold at least numAgentColors entries.
        for (int i = 0; i < numAgentColors; i++) {
            colorTable.put(agentVals[i], agentColors[i]);
        }
        sortedValues = (Double[])colorTable.keySet().toArray(new Double[0]);
        Arrays.sort(sortedValues);
        // Both panels are built from the current arrays; cellColorPanel later supplies the cell
        // step, low and high and the cell colors.
        agentColorPanel = new ColorRangePanel(agentColors,
            agentVals,
            agentColorAssigned,
            numAgentColors);
        cellColorPanel = new ColorRangePanel(cellColors,
            cellColorLow,
            cellColorHigh,
            numCellColors);
        setGridSize(rows, cols, true);
        // Every cell, hex-inactive ones included, is set to the start value.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                setCellValueAt(startValue, new SourceIndex(row, col));
            }
        }
        loadImages();
    }

    public String getTypeName() {

        return "AgentViewerX";
    }

    public int getInputCount() {

        return INPUT_SIZES.length;
    }

    public int getOutputCount() {

        return OUTPUT_SIZES.length;
    }

    public int[] getInputSizes() {

        return INPUT_SIZES;
    }

    public int[] getOutputSizes() {

        return OUTPUT_SIZES;
    }

    public Object getFlavor() {

        return FLAVOR;
    }

    public Color getBackgroundColor() {

        // Background of the hexagonal grid's panel.
        return Color.orange;
    }

    /** In a hexagonal grid only cells whose row and column have the same parity exist. */
    boolean isCellActive(int row, int col) {

        return !hexagonal || (row + col) % 2 == 0;
    }

    /**
     * Includes the 10-pixel empty border on each side (the 20). Hex columns step by three quarters
     * of a cell (HexMesh.colStep) and rows by half a cell. With 10-pixel cells on an 8 by 8 grid,
     * hexagonal gives 85 by 71 and square gives 104 by 104.
     */
    public Dimension getPreferredSize() {

        if (hexagonal) {
            return new Dimension((int)(colOffset
                + colWidth
                    * AgentViewerX$HexMesh.colStep
                    * cols
                + 20.0), rowOffset
                    * (rows + 1)
                + 6
                + 20);
        }
        return new Dimension(colWidth * cols + 20 + 4, rowHeight
            * rows + 20 + 4);
    }

    @Override
    protected void setOutputValue(final int type,
        final double time,
        final ValueContext context,
        final Object updateParameter) {

        // In interactive mode every output is stored at time 0, so values edited by hand are found
        // at any time.
        super.setOutputValue(type, isConstant() ? 0.0 : time, context, updateParameter);
    }

    @Override
    public Object getOutputValue(final double time,
        final int kind,
        final ValueContext context) {

        // A request at the start time after the clock has moved on restarts the view from the
        // start value before answering.
        checkStartValue(time);
        if (kind == 7) {
            AgentSpotter[] result =
                (AgentSpotter[])spotters.values()
                    .toArray(new AgentSpotter[0]);
            // Kind 7 returns all spotters as an array sorted by Arrays.sort, which relies on
            // AgentSpotter's natural ordering.
            Arrays.sort(result);
            return result;
        }
        if (isConstant() && (kind == 4 || kind == 6)) {
            // In interactive mode, kinds 4 and 6 come from the spotter of the agent id held in the
            // context, which must exist: its color value for 4 and its size for 6.
            int assignedAgentId = ((Integer)context.get()).intValue();
            AgentSpotter result =
                (AgentSpotter)spotters.get(assignedAgentId);
            switch (kind) {
                case 4:
                    return result.color;
                case 6:
                    return result.size;
                default:
                    break;
            }
        }
        // Other requests read stored outputs, at time 0 in interactive mode to match
        // setOutputValue.
        return super.getOutputValue(isConstant() ? 0.0 : time, kind, context);
    }

    private void checkStartValue(double timestamp) {

        if (simulation == null) {return;}
        // A request at the simulation's start time while currentTime is past it is taken as a
        // restart: the view reloads from the start value and the clock goes back to the start.
        if (timestamp == simulation.getBot()
            && currentTime > simulation.getBot()) {
            reloadView(startValue);
            currentTime = simulation.getBot();
        }
    }

    @Override
    public void reset() {

        // A null timestamp makes reloadView read every active cell from input 1 instead of setting
        // the start value.
        reloadView(null);
    }

    /**
     * Refills the view: takes grid size and type from the inputs and rebuilds on a change, sets
     * cells from input 1 or to the given value, recreates agents from input 3 and lays the saved
     * strings over the result. timestamp is used as the cell value, not as a time.
     */
    public void reloadView(Double timestamp) {

        super.reset();
        // The view is built for the current cell size, so refreshView must not see a resize.
        prevColWidth = colWidth;
        prevRowHeight = rowHeight;
        queryContext.set(Query.GRID_SIZE);

        int oldRows = rows;
        int oldCols = cols;
        try {
            // The grid size is asked of input 1, then input 0; on a failure or no answer the
            // current rows and cols stay.
            GridSize size = (GridSize) getInputValue(0.0,
                1,
                queryContext);
            if (size == null) {
                size = (GridSize) getInputValue(0.0,
                    0,
                    queryContext);
            }
            if (size != null) {
                rows = size.rows;
                cols = size.cols;
            }
        } catch (Exception e) {
        }

        queryContext.set(Query.GRID_TYPE);
        String gridType = (String) getInputValue(0.0,
            1,
            queryContext);
        if (gridType == null) {
            gridType = (String) getInputValue(0.0,
                0,
                queryContext);
        }
        if (gridType != null) {
            boolean wasHexagonal = hexagonal;
            // Any grid type other than hexagonal, in any letter case, means square.
            hexagonal = gridType.equalsIgnoreCase("hexagonal");
            setProperty(KEY_HEX, Boolean.toString(hexagonal));
            // A rebuild needs a grid type answer. A changed size or shape invalidates the saved
            // agent and cell strings and cached outputs, so they are cleared and the new size
            // saved before the view is rebuilt for the new grid.
            if (oldRows != rows || oldCols != cols
                || wasHexagonal != hexagonal) {
                avalue = EMPTY_TEXT;
                cvalue = EMPTY_TEXT;
                outputCache.clear();
                setProperty(KEY_AVALUE, avalue);
                setProperty(KEY_CVALUE, cvalue);

                setProperty(KEY_ROWS, Integer.valueOf(rows));
                setProperty(KEY_COLS, Integer.valueOf(cols));
                agentView.setSize(getPreferredSize());
                agentView.rebuild();
                agentView.invalidate();
                prevRows = rows;
                prevCols = cols;
            }
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (isCellActive(row, col)) {
                    SourceIndex result = new SourceIndex(row, col);
                    ValueContext context = ValueContext.create();
                    context.set(result);
                    // Without a timestamp, each active cell reads input 1. A non-number stores
                    // null, shown as 0, while a failed read leaves the cell as it was.
                    if (timestamp == null) {
                        Double value = null;
                        try {
                            Object input =
                                getInputValue(0., 1, context);
                            if (input instanceof Number) {
                                value = ((Number)input).doubleValue();
                            }
                            setCellValueAt(value, result);
                        } catch (Exception e) {
                        }
                    } else {
                        setCellValueAt(timestamp, result);
                    }
                }
            }
        }
        // No agent count from input 3 means no agents; otherwise the records are resynced to the
        // count and each agent's data is pulled at time 0.
        Integer agentCount = queryAgentCount();

        if (agentCount == null) {
            resetAgents(0);
        } else {
            resetAgents(agentCount);
            Collection agentIdsList = getAgentIds();
            if (agentIdsList != null) {
                for (Iterator iter = agentIdsList.iterator();
                    iter.hasNext();) {
                    Integer agentId = (Integer) iter.next();
                    setAgentValues(0.0, agentId);
                }
            }
        }
        // Saved interactive edits are applied last, over the fresh values, so they survive a
        // reload.
        applySavedValues(null);
    }

    private void setAgentValues(Double timestamp,
        Integer agentId) {

        AgentDataProvider info =
            getAgentProvider(agentId);
        if (info == null) return;
        Double xPos = info.getX();
        Double yPos = info.getY();
        Double heading = info.getHeading();
        try {
            ValueContext context = ValueContext.create();
            context.set(agentId);
            // Color is read only when agent colors are assigned, and size only when sizing is on.
            // Both are read before anything is applied, so a failed or non-Double read leaves the
            // agent's position unchanged as well.
            Double color = agentColorAssigned ? (Double) getInputValue(timestamp, 0, context) : null;
            Double size = agentSizing ? (Double) getInputValue(timestamp, 2, context) : null;
            if (xPos != null && yPos != null) {
                setAgentPosition(xPos, yPos, heading, agentId);
            }
            if (color != null) {
                setAgentValue(color, agentId, 0);
            }
            if (size != null) {
                setAgentValue(size, agentId, 1);
            }
        } catch (Exception e) {
        }
    }

    private void resetAgents(final int count) {

        // The count is set first because resyncAgents reads it through getAgentCount.
        setAgentCount(count);
        getAgentView().resyncAgents();
    }

    public void updateAgents(final Collection changed,
        final Collection added,
        final Collection removed) {

        if (added != null) {
            Iterator iterator = added.iterator();
            while (iterator.hasNext()) {
                Integer next = (Integer)iterator.next();
                // An added agent gets a record, with color index id modulo the number of colors,
                // and then its current data.
                getAgentView().newAgentRec(next);
                setAgentValues(currentTime, next);
            }
        }
        if (removed != null) {
            Iterator iterator = removed.iterator();
            while (iterator.hasNext()) {
                Integer next = (Integer)iterator.next();
                getAgentView().removeAgent(next);
            }
        }
        if (changed != null) {
            Iterator iterator = changed.iterator();
            while (iterator.hasNext()) {
                AgentDataProvider agent =
                    (AgentDataProvider)iterator.next();
                agent.resetTrajChanged();
                // Change events go out as kind 3 carrying the agent's provider, the same number
                // handleEvent treats as a position update from a provider.
                simulation.publish(new DisplayEvent(this,
                    3,
                    agent));
            }
        }
    }

    @Override
    public void inputsChanged() {

        super.inputsChanged();
        // Input 3 decides whether agent positions are discrete, whether it is an agent vector or a
        // world; any other component leaves the flag as it was.
        VPlugin$IndexedComponent input =
            (VPlugin$IndexedComponent)host.inputs.get(3);
        if (input != null) {
            NSComponent component = input.component;
            if (component instanceof AgentVector) {
                discrete = ((AgentVector)component).isDiscrete();
            } else if (component instanceof SimWorld) {
                discrete = ((SimWorld)component).isDiscrete();
            }
        }
        reloadView(startValue);
        // Clearing the images defeats loadImage's unchanged-name shortcut, so named files are read
        // again.
        bgImage = null;
        agentImage = null;
        loadImages();
        updateInputs(0.0, UPDATE_KINDS);
    }

    public void refreshAgents(double timestamp) {

        // Applies the added, removed and changed agents reported by input 3 before refreshing the
        // inputs at the given time.
        updateAgents(getChangedAgents(), getAddedIds(), getRemovedIds());
        updateInputs(timestamp, UPDATE_KINDS);
    }

    public void publishEvent(final Payload event,
        final int kind) {

        getEventBus().publish(new DisplayEvent(this,
            kind,
            event));
    }

    public void connectionChanged(DocItem source,
        int sourceOutput,
        DocItem target,
        int targetInput) {

        // Records the name of each connected item under a property chosen by its type: links into
        // this item as sources, links out of it as targets. A world counts as both the cell end
        // and the agent end, and the first matching type wins.
        if (target.equals(this)) {
            if (source instanceof CellMatrixItem) {
                setProperty(KEY_CELL_SOURCE,
                    source.getName());
            } else if (source instanceof AgentVectorItem) {
                setProperty(KEY_AGENT_SOURCE,
                    source.getName());
            } else if (source instanceof SimWorldItem) {
                setProperty(KEY_CELL_SOURCE,
                    source.getName());
                setProperty(KEY_AGENT_SOURCE,
                    source.getName());
            } else if (source instanceof DataItem) {
                setProperty(KEY_SOURCE,
                    source.getName());
            }
        } else if (target instanceof CellMatrixItem) {
            setProperty(KEY_CELL_TARGET,
                target.getName());
        } else if (target instanceof AgentVectorItem) {
            setProperty(KEY_AGENT_TARGET,
                target.getName());
        } else if (target instanceof SimWorldItem) {
            setProperty(KEY_CELL_TARGET,
                target.getName());
            setProperty(KEY_AGENT_TARGET,
                target.getName());
        } else if (target instanceof DataItem) {
            setProperty(KEY_TARGET,
                target.getName());
        }
    }

    public void connectionRemoved(DocItem source,
        int sourceOutput,
        DocItem target,
        int targetInput) {

        // Mirrors connectionChanged by blanking the same properties.
        if (target.equals(this)) {
            if (source instanceof CellMatrixItem) {
                setProperty(KEY_CELL_SOURCE,
                    EMPTY_TEXT);
            } else if (source instanceof AgentVectorItem) {
                setProperty(KEY_AGENT_SOURCE,
                    EMPTY_TEXT);
            } else if (source instanceof SimWorldItem) {
                setProperty(KEY_CELL_SOURCE,
                    EMPTY_TEXT);
                setProperty(KEY_AGENT_SOURCE,
                    EMPTY_TEXT);
            } else if (source instanceof DataItem) {
                setProperty(KEY_SOURCE,
                    EMPTY_TEXT);
            }
        } else if (target instanceof CellMatrixItem) {
            setProperty(KEY_CELL_TARGET,
                EMPTY_TEXT);
        } else if (target instanceof AgentVectorItem) {
            setProperty(KEY_AGENT_TARGET,
                EMPTY_TEXT);
        } else if (target instanceof SimWorldItem) {
            setProperty(KEY_CELL_TARGET,
                EMPTY_TEXT);
            setProperty(KEY_AGENT_TARGET,
                EMPTY_TEXT);
        } else if (target instanceof DataItem) {
            setProperty(KEY_TARGET,
                EMPTY_TEXT);
        }
    }

    public void handleEvent(int sourceId,
        Object value,
        boolean init) {

        try {
            // sourceId is the input that changed: 0 for agent color, 1 for a cell value, 2 for
            // agent size and 3 for agent position.
            switch (sourceId) {
                case 0:
                case 2: {
                    AgentDatum input = (AgentDatum)value;
                    Integer agentId = input.getIndex();
                    try {
                        // Integer or Double values are accepted; sourceId doubles as the field, so
                        // 0 sets the color value and 2 the size. A value of any other type is
                        // dropped.
                        setAgentValue(Double.valueOf((input.value instanceof Integer) ? ((Integer)input.value)
                            .doubleValue()
                            : ((Double)input.value).doubleValue()), agentId, sourceId);
                    } catch (ClassCastException ex) {
                    }
                    return;
                }
                case 1: {
                    CellDatum datum = (CellDatum)value;
                    SourceIndex cell = datum.getIndex();
                    try {
                        // A cell value that is not a Double is dropped.
                        setCellValueAt((Double)datum.value, cell);
                    } catch (ClassCastException ex) {
                    }
                    return;
                }
                case 3: {
                    AgentDataProvider info =
                        (AgentDataProvider)value;
                    Double x = Double.valueOf(info.getX());
                    Double y = Double.valueOf(info.getY());
                    Double heading = info.getHeading();
                    // The provider's coordinates are in cell units; the view turns them into
                    // pixels.
                    setAgentPosition(x, y, heading, Integer.valueOf(info
                        .getAgentId()));
                    break;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCellValueAt(Double value,
        SourceIndex source) {

        ValueContext contextParam = ValueContext.create();
        contextParam.set(source);
        // Stores the value as output kind 5 for the cell, then shows it, with null shown as 0. The
        // view is skipped while it or the cell color panel does not exist yet.
        setOutputValue(5, currentTime, contextParam,
            value);
        if (agentView != null && source != null
            && cellColorPanel != null) {
            agentView
                .setCellValue(source.getRow(), source.getCol(),
                    value == null ? 0.0 : value
                        .doubleValue());
        }
    }

    public void setAgentValue(Double value,
        Integer instanceId,
        int out) {

        agentContext.set(instanceId);
        // Only the color value, field 0, is stored as output kind 4; the size only reaches the
        // view.
        if (out == 0) {
            setOutputValue(4, currentTime, agentContext,
                value);
        }
        if (agentView != null) {
            agentView
                .setAgentValue(instanceId.intValue(), value, out);
        }
    }

    public void setAgentPosition(Double x,
        Double y,
        Double heading,
        Integer instanceId) {

        // A null id means agent 0 and null coordinates mean 0; coordinates are in cell units and
        // become pixels in the view.
        if (instanceId == null) {
            instanceId = 0;
        }
        Point2D.Double pt =
            new Point2D.Double(x == null ? 0.0 : x.doubleValue(), y == null ? 0.0
                : y
                    .doubleValue());
        if (agentView != null) {
            agentView.setAgentPosition(instanceId.intValue(), pt, heading);
        }
    }

    public Integer queryAgentCount() {

        // These queries share queryContext, setting its query kind just before each read of input
        // 3, so the context holds only the latest kind.
        queryContext.set(Query.AGENT_COUNT);
        return (Integer)getInputValue(currentTime, 3, queryContext);
    }

    public Collection getChangedAgents() {

        queryContext.set(Query.CHANGED_AGENTS);
        return (Collection)getInputValue(currentTime, 3,
            queryContext);
    }

    public AgentDataProvider getAgentProvider(int id) {

        // Provider lookups use a separate context holding the agent id.
        idContext.set(Integer.valueOf(id));
        return (AgentDataProvider)getInputValue(currentTime, 3, idContext);
    }

    public Collection getAgentIds() {

        queryContext.set(Query.AGENT_IDS);
        return (Collection)getInputValue(currentTime, 3,
            queryContext);
    }

    public Collection getAddedIds() {

        queryContext.set(Query.ADDED_AGENTS);
        return (Collection)getInputValue(currentTime, 3,
            queryContext);
    }

    public Collection getRemovedIds() {

        queryContext.set(Query.REMOVED_AGENTS);
        return (Collection)getInputValue(currentTime, 3,
            queryContext);
    }

    public void handleAction(int instruction) {

        switch (instruction) {
            case ACTION_PROPERTIES:
                // Previous sizes and file names are saved before the dialog opens, so changes can
                // be detected after OK.
                prevRows = rows;
                prevCols = cols;
                prevBgFileName =
                    bgFile == null ? EMPTY_TEXT : bgFile.getName();
                prevAgentFileName =
                    agentFile == null ? EMPTY_TEXT : agentFile.getName();
                // Rows and columns are limited to 1 through 1000.
                SpinnerNumberModel rowsModel =
                    new SpinnerNumberModel(rows, 1, 1000, 1);
                JSpinner rowsEditor = new JSpinner(rowsModel);
                SpinnerNumberModel colsModel =
                    new SpinnerNumberModel(cols, 1, 1000, 1);
                JSpinner colsEditor = new JSpinner(colsModel);
                final JTextField rowHeightField = new JTextField(5);
                final JTextField colWidthField = new JTextField(5);
                final JTextField bgField = new JTextField(10);
                final JTextField agentField = new JTextField(10);
                final JCheckBox agentSizeCB = new JCheckBox();
                final JTextField agentSizeLoField = new JTextField(5);
                final JTextField agentSizeHiField = new JTextField(5);
                final JTextField startField = new JTextField(5);
                JLabel rowsLabel = new JLabel("Rows");
                JLabel colsLabel = new JLabel("Cols");
                JLabel rowHeightLabel = new JLabel("Row Height");
                JLabel colWidthLabel = new JLabel("Col Width");
                JLabel agentIconLabel = new JLabel("Agent Icon");
                JLabel initValLabel = new JLabel("Init. Cell Value");
                JLabel agentSizeLabel = new JLabel("Vary Agent Size?");
                JLabel agentSizeLoLabel =
                    new JLabel("Small Agent Value");
                JLabel agentSizeHiLabel =
                    new JLabel("Large Agent Value");
                JLabel bgLabel = new JLabel("Background Image");
                JLabel agentLabel = new JLabel("Agent Image");
                JLabel dispCBLabel = new JLabel("Interactive");
                final JCheckBox dispCB = new JCheckBox();
                JPanel geomADJPanel = new JPanel();
                geomADJPanel
                    .setLayout(new GridLayout(0,
                        2, 5, 0));
                geomADJPanel.add(rowsLabel);
                geomADJPanel.add(westPanel(rowsEditor));
                geomADJPanel.add(colsLabel);
                geomADJPanel.add(westPanel(colsEditor));
                geomADJPanel.add(rowHeightLabel);
                geomADJPanel.add(westPanel(rowHeightField));
                geomADJPanel.add(colWidthLabel);
                geomADJPanel.add(westPanel(colWidthField));
                geomADJPanel.add(agentSizeLabel);
                geomADJPanel.add(westPanel(agentSizeCB));
                geomADJPanel.add(agentSizeLoLabel);
                geomADJPanel.add(westPanel(agentSizeLoField));
                geomADJPanel.add(agentSizeHiLabel);
                geomADJPanel.add(westPanel(agentSizeHiField));
                geomADJPanel.add(initValLabel);
                geomADJPanel.add(westPanel(startField));
                geomADJPanel.add(bgLabel);
                geomADJPanel.add(westPanel(bgField));
                geomADJPanel.add(agentLabel);
                geomADJPanel.add(westPanel(agentField));
                rowsEditor.setValue(rows);
                colsEditor.setValue(cols);
                rowHeightField.setText(Integer.toString(rowHeight));
                colWidthField.setText(Integer.toString(colWidth));
                startField.setText(Nova.numberFormat.format(startValue));
                agentSizeCB.setSelected(agentSizing);
                agentSizeLoField.setText(Integer.toString(agentSizeLo));
                agentSizeHiField.setText(Integer.toString(agentSizeHi));
                bgField.setText(bgImageFile);
                agentField.setText(agentImageFile);
                final JComboBox iconChooser = new JComboBox();
                for (int i = 0; i < iconeryList.length; i++) {
                    AgentViewerX$Iconery iconery = iconeryList[i];
                    iconChooser.addItem(iconery);
                    if (agentIcon == iconery) {
                        iconChooser.setSelectedItem(iconery);
                    }
                }
                geomADJPanel.add(agentIconLabel);
                geomADJPanel.add(westPanel(iconChooser));
                geomADJPanel.add(dispCBLabel);
                geomADJPanel.add(dispCB);
                dispCB.setSelected(isConstant());
                JPanel OKPanel = new JPanel();
                OKPanel.setLayout(new BorderLayout());
                OKPanel.add(geomADJPanel, BorderLayout.CENTER);
                // Both color panels are recreated from the current arrays, so the dialog opens
                // showing the saved colors.
                agentColorPanel =
                    new ColorRangePanel(agentColors, agentVals,
                        agentColorAssigned, numAgentColors);
                cellColorPanel =
                    new ColorRangePanel(cellColors, cellColorLow,
                        cellColorHigh, numCellColors);
                JPanel colorPanel = new JPanel();
                colorPanel.add(Box.createHorizontalStrut(20));
                colorPanel.add(agentColorPanel);
                colorPanel.add(Box.createHorizontalStrut(20));
                colorPanel.add(cellColorPanel);
                OKPanel.add(colorPanel, BorderLayout.EAST);
                // Only OK applies the changes; Cancel or closing the window leaves them.
                if (JOptionPane
                    .showConfirmDialog(getDialogParent(), OKPanel,
                        "Properties",
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    try {
                        // resize only records the new and previous sizes.
                        resize(((Integer)rowsEditor
                            .getValue()).intValue(),
                            ((Integer)colsEditor.getValue())
                                .intValue());
                        agentVals = agentColorPanel.getColorTable().getValues();
                        agentColors =
                            agentColorPanel.getColorTable()
                                .getColors();
                        // The agent panel's second check box sets agentColorAssigned.
                        agentColorAssigned =
                            agentColorPanel.getCheckBoxes()[1]
                                .isSelected();
                        cellColors =
                            cellColorPanel.getColorTable().getColors();
                        numCellColors =
                            cellColorPanel.getColorCount();
                        cellColorLow =
                            cellColorPanel.getLow();
                        cellColorHigh =
                            cellColorPanel.getHigh();
                        agentSizing = agentSizeCB.isSelected();
                        agentIcon =
                            (AgentViewerX$Iconery)iconChooser
                                .getSelectedItem();
                        numAgentColors =
                            agentColorPanel.getColorCount();
                        // The Interactive check box maps to the constant property.
                        setConstant(dispCB.isSelected());
                        bgImageFile = bgField.getText();
                        agentImageFile = agentField.getText();
                        prevColWidth = colWidth;
                        prevRowHeight = rowHeight;
                        // Each number field that does not parse keeps its old value, with no
                        // message.
                        try {
                            colWidth =
                                Integer.parseInt(colWidthField
                                    .getText());
                        } catch (Exception e) {
                        }
                        try {
                            rowHeight =
                                Integer
                                    .parseInt(rowHeightField
                                        .getText());
                        } catch (Exception e) {
                        }
                        colOffset = colWidth / 2;
                        rowOffset = rowHeight / 2;
                        try {
                            agentSizeLo =
                                Integer.parseInt(agentSizeLoField
                                    .getText());
                        } catch (Exception e) {
                        }
                        try {
                            agentSizeHi =
                                Integer.parseInt(agentSizeHiField
                                    .getText());
                        } catch (Exception e) {
                        }
                        try {
                            startValue =
                                Nova.numberFormat.parse(startField.getText())
                                    .doubleValue();
                        } catch (Exception e) {
                        }
                        // The range and all properties are written only after every field has been
                        // read.
                        agentSizeRange = agentSizeHi - agentSizeLo;
                        setProperty(KEY_AGENT_COLORS, MouseEvents
                            .encode(agentColors));
                        setProperty(KEY_AGENT_VALS, MouseEvents
                            .encode(agentVals));
                        setProperty(KEY_AGENT_COLOR_ASSIGNED, Boolean
                            .toString(agentColorAssigned));
                        setProperty(KEY_CELL_COLORS,
                            MouseEvents.encode(cellColors));
                        setProperty(KEY_NUMBER_CELL_COLORS, Integer.valueOf(numCellColors));
                        setProperty(KEY_NUMBER_AGENT_COLORS, Integer.valueOf(numAgentColors));
                        setProperty(KEY_CELL_COLOR_LOW, Double.valueOf(cellColorLow));
                        setProperty(KEY_CELL_COLOR_HIGH, Double.valueOf(cellColorHigh));
                        setProperty(KEY_AGENT_ICON, agentIcon.toString());
                        setProperty(KEY_ROW_HEIGHT, Integer
                            .toString(rowHeight));
                        setProperty(KEY_COL_WIDTH, Integer.toString(colWidth));
                        setProperty(KEY_AGENT_SIZING, Boolean
                            .toString(agentSizing));
                        setProperty(KEY_AGENT_SIZE_LO, Integer
                            .toString(agentSizeLo));
                        setProperty(KEY_AGENT_SIZE_HI, Integer
                            .toString(agentSizeHi));
                        setProperty(KEY_BGIMAGE_FILE, bgImageFile);
                        setProperty(KEY_AGIMAGE_FILE, agentImageFile);
                        setProperty(KEY_ROWS, Integer.toString(rows));
                        setProperty(KEY_COLS, Integer.toString(cols));
                        setProperty(KEY_START, Double.toString(startValue));
                    } catch (NumberFormatException _exc) {
                        JOptionPane
                            .showInternalMessageDialog(getDialogParent(),
                                "Number Format Error",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    } catch (ParseException _exc) {
                        JOptionPane
                            .showInternalMessageDialog(getDialogParent(),
                                "Number Format Error",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    // Refresh is told whether the cell size changed. Saved agent positions are
                    // pixels at the old cell size, so in interactive mode the saved strings are
                    // reapplied only when the cell size is unchanged.
                    refresh(colWidth != prevColWidth
                        || rowHeight != prevRowHeight);
                    if (isConstant() && (colWidth == prevColWidth)
                        && (rowHeight == prevRowHeight)) {
                        applySavedValues(null);
                    }
                }
                break;
            case ACTION_RESET:
                // Reset clears the saved strings and spotters even in interactive mode, then
                // reloads from the start value.
                resetValues(true);
                refresh(false);
                break;
            default:
                break;
        }
    }

    private void resetValues(boolean forceReset) {

        // Saved strings and spotters are cleared unless the item is interactive and the reset is
        // not forced; the view reloads from the start value either way.
        if (!isConstant() || forceReset) {
            avalue = EMPTY_TEXT;
            cvalue = EMPTY_TEXT;
            setProperty(KEY_AVALUE, avalue);
            setProperty(KEY_CVALUE, cvalue);
            spotters.clear();
        }
        reloadView(startValue);
    }

    private void loadImages() {

        // A null result keeps the current file and image.
        Object[] result =
            loadImage(prevBgFileName, bgImageFile, bgImage);
        if (result != null) {
            bgFile = (File)result[0];
            bgImage = (BufferedImage)result[1];
        }
        result = loadImage(prevAgentFileName, agentImageFile, agentImage);
        if (result != null) {
            agentFile = (File)result[0];
            agentImage = (BufferedImage)result[1];
        }
    }

    /** Returns {file, image}, or null when the image need not be reloaded. */
    private Object[] loadImage(String prevFileName,
        String fileName,
        BufferedImage image) {

        File file = null;
        BufferedImage buffered;
        // Both names empty, or an unchanged name with an image already loaded, need no reload.
        if (prevFileName.equals(fileName) && prevFileName.equals(EMPTY_TEXT)) {
            return null;
        }
        if (prevFileName.equals(fileName) && image != null) {
            return null;
        }
        // An empty new name clears both the file and the image.
        if (fileName == null || fileName.equals(EMPTY_TEXT)) {
            buffered = null;
            file = null;
            return new Object[] {null, null};
        }
        try {
            // Names are resolved against the project's base directory; a missing or unreadable
            // file shows a message and yields no image. ImageIO.read gives null for a format it
            // cannot decode.
            file = new File(getProject().getBaseDir(), fileName);
            if (!file.exists()) {
                throw new IOException("File " + file.getName()
                    + " does not exist");
            }
            buffered = ImageIO.read(file);
        } catch (IOException e) {
            JOptionPane
                .showMessageDialog(getDialogParent(),
                    e.getMessage(),
                    "AgentViewerX Image Error",
                    JOptionPane.ERROR_MESSAGE);
            buffered = null;
            file = null;
        }
        return new Object[] {file, buffered};
    }

    private JPanel westPanel(Component component) {

        // BorderLayout.WEST keeps the component at its preferred width instead of stretching it
        // across the grid column.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(component, BorderLayout.WEST);
        return panel;
    }

    public void resize(final int rows,
        final int cols) {

        // An unchanged size leaves the previous size as it was.
        if (this.rows == rows && this.cols == cols) {
            return;
        }
        prevRows = this.rows;
        prevCols = this.cols;
        this.rows = rows;
        this.cols = cols;
    }

    final void notifyNearestAgent(int row, int col) {

        Collection agentIds = getAgentIds();
        if (agentIds == null) {return;}
        // Starts above any distance inside the grid: the diagonal of a grid one cell larger each
        // way.
        double dist = Math.sqrt((rows + 1) * (rows + 1)
            + (cols + 1) * (cols + 1));
        int agentId = -1;
        for (Iterator iterator = agentIds.iterator(); iterator.hasNext();) {
            Integer key = (Integer)iterator.next();
            AgentDataProvider info = getAgentProvider(key);
            if (info == null) {continue;}
            double agentX = info.getX();
            double agentY = info.getY();
            // Agent coordinates are in cell units and are compared with the cell's column and row.
            double distance = Math.sqrt((agentX - col) * (agentX - col)
                + (agentY - row) * (agentY - row));
            if (distance < dist) {
                dist = distance;
                agentId = key.intValue();
            }
        }
        // Only an agent within one cell is reported. Clicking row 3, column 2 with the nearest
        // agent at (2.4, 3.5) gives distance 0.64, so its id goes to the view updater from input
        // 3.
        if (dist < 1.0) {
            queryContext.set(Query.VIEW_UPDATER);
            ViewUpdater callback = (ViewUpdater)getInputValue(currentTime, 3, queryContext);
            callback.updateView(new Object[] {agentId});
        }
    }

    final void notifyCellAgent(final int row,
        final int col) {

        queryContext.set(Query.VIEW_UPDATER);
        // Asks input 1 for its view updater and hands it the cell; with none connected, nothing
        // happens.
        Object r =
            getInputValue(currentTime, 1, queryContext);
        if (r == null) {return;}
        ViewUpdater callback = (ViewUpdater)r;
        callback.updateView(new Object[] {row, col});
    }

    public int getAgentCount() {

        return agentCount;
    }

    public void setAgentCount(final int count) {

        ValueContext context = ValueContext.create();
        context.set((Object) null);
        // The count is stored as output kind 7 with no agent in the context.
        setOutputValue(7,
            currentTime,
            context,
            Integer.valueOf(count));
        agentCount = count;
    }

    public boolean isConstant() {

        // Constant is the dialog's Interactive mode; a missing property counts as off.
        return getProperty(KEY_CONSTANT) == null ? false
            : getBooleanProperty(KEY_CONSTANT)
                .booleanValue();
    }

    public void setConstant(boolean flag) {

        setProperty(KEY_CONSTANT, Boolean.valueOf(flag));
    }

    public void setSpotter(int instance,
        double x,
        double y,
        double color,
        double size) {

        // Only interactive mode keeps spotters.
        if (!isConstant()) {return;}
        setAgentValue(Double.valueOf(color), Integer.valueOf(instance),
            0);
        AgentSpotter spotter =
            (AgentSpotter)spotters.get(instance);
        if (spotter == null) {
            // Pixels become cell units: x 30 with 10-pixel columns gives 3.0.
            spotters.put(instance, new AgentSpotter(instance,
                        x / colWidth, y / rowHeight, color, size));
        } else {
            spotter.x = x / colWidth;
            spotter.y = y / rowHeight;
            spotter.color = color;
            spotter.size = size;
        }
        // The saved agent string is rebuilt after each change.
        avalue = buildValueString(false);
        setProperty(KEY_AVALUE, avalue);
    }

    public void updateCell(double color,
        int row,
        int col) {

        setCellValueAt(Double.valueOf(color), new SourceIndex(row, col));
        // In interactive mode each edit rewrites the saved cell string.
        if (isConstant()) {
            cvalue = buildValueString(true);
            setProperty(KEY_CVALUE, cvalue);
        }
    }

    final String buildValueString(boolean forCells) {

        StringBuffer result = new StringBuffer();
        if (forCells) {
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (isCellActive(row, col)) {
                        ValueContext context = ValueContext.create();
                        context.set(new SourceIndex(row, col));
                        Object value =
                            getOutputValue(currentTime, 5, context);
                        // Zero cells are left out, so reapplying the string sets only the nonzero
                        // cells over whatever the reload put there.
                        if (value != null && ((Number)value).doubleValue() != 0.0) {
                            // Locale.ROOT keeps a period as the decimal mark, which
                            // Double.parseDouble in applyCellValues expects; the stored value must
                            // be a Double.
                            result.append(String.format(Locale.ROOT, "%d %d %f ", Integer
                                .valueOf(row), Integer
                                    .valueOf(col), ((Double)value)));
                        }
                    }
                }
            }
        } else {
            Iterator iterator =
                getAgentView().agentRecs.values().iterator();
            while (iterator.hasNext()) {
                AgentViewerX$AgentRec agentRec =
                    (AgentViewerX$AgentRec)iterator.next();
                // Size is written as 10 for every agent.
                result
                    .append(String.format("%d %d %d %d %d ",
                        Integer.valueOf(agentRec.id), Integer
                            .valueOf(agentRec.x), Integer
                                .valueOf(agentRec.y), Integer
                                    .valueOf(agentRec.valueIndex), Integer
                                        .valueOf(10)));
            }
        }
        return result.toString().trim();
    }

    private void applySavedValues(String savedIconName) {

        applyAgentData(avalue, agentValsText,
            agentColorsText, savedIconName);
        applyCellValues(cvalue, cellColorsText);
    }

    private void applyAgentData(String values,
        String agentVals,
        String agentColors,
        String iconName) {

        // Does nothing before the view exists. agentCount restarts at 0 only when there is a
        // saved string.
        if (getAgentView() == null) {return;}
        AgentViewerX$AgentRec agentRec = null;
        if (values != null && values.length() > 0) {
            // The panels' agents, the spotters and the records are cleared, so the string fully
            // replaces them.
            agentCount = 0;
            AgentViewerX$ImagePanel[][] panels =
                getAgentView().panels;
            for (int row = 0; row < panels.length; row++) {
                for (int col = 0; col < panels[row].length; col++) {
                    if (panels[row][col] != null) panels[row][col].agentRec = null;
                }
            }
            spotters.clear();
            getAgentView().agentRecs.clear();

            // Each agent is saved as "id x y colorIndex size".
            StringTokenizer tok = new StringTokenizer(values);
            // Tokens are taken five at a time, so the string must hold whole records; a record
            // containing a non-integer is skipped.
            while (tok.hasMoreElements()) {
                String agentId = tok.nextToken();
                String xPos = tok.nextToken();
                String yPos = tok.nextToken();
                String agentColorIndex = tok.nextToken();
                String agentSize = tok.nextToken();
                int idNum = 0;
                int xVal = 0;
                int yVal = 0;
                int colorIndex = 0;
                int sizeVal = 0;
                try {
                    idNum = Integer.parseInt(agentId);
                    xVal = Integer.parseInt(xPos);
                    yVal = Integer.parseInt(yPos);
                    colorIndex =
                        Integer.parseInt(agentColorIndex);
                    sizeVal =
                        Integer.parseInt(agentSize);
                    // colorIndex must be valid for both agentVals and the default palette; the
                    // agentVals used here is the one in place before the text below replaces it.
                    agentRec =
                        getAgentView().getOrCreateAgent(Integer
                            .valueOf(idNum), xVal, yVal, colorIndex, sizeVal);
                    setAgentValue(this.agentVals[colorIndex], Integer
                        .valueOf(idNum), 0);
                    // x and y are pixels, divided by the cell size to find the panel.
                    getAgentView()
                        .setPanelAgent((int)Math
                            .floor(agentRec.y / rowHeight),
                            (int)Math
                                .floor(agentRec.x / colWidth),
                            agentRec);
                    spotters.put(agentRec.id, new AgentSpotter(
                        agentRec.id,
                        (double)agentRec.x / colWidth,
                        (double)agentRec.y / rowHeight, this.agentVals[colorIndex], sizeVal));
                    agentCount++;
                } catch (NumberFormatException _exc) {
                }
            }
            // Clearing agentsDirty, with agentCount matching the parsed records, lets resyncAgents
            // keep them instead of making default agents.
            if (getAgentView() != null) {
                getAgentView().agentsDirty = false;
            }
        }
        if (agentColors != null) {
            Vector v = new Vector();
            StringTokenizer tok =
                new StringTokenizer(agentColors, " ,");
            while (tok.hasMoreElements()) {
                int r = Integer.parseInt(tok.nextToken());
                int g = Integer.parseInt(tok.nextToken());
                int b = Integer.parseInt(tok.nextToken());
                v.add(new Color(r, g, b));
            }
            this.agentColors =
                (Color[])v.toArray(new Color[v.size()]);
        }
        if (agentVals != null) {
            Vector v = new Vector();
            StringTokenizer tok = new StringTokenizer(agentVals);
            while (tok.hasMoreElements()) {
                v.add(Double.valueOf(Double.parseDouble(tok
                    .nextToken())));
            }
            this.agentVals =
                (Double[])v.toArray(new Double[v.size()]);
        }
        // The icon is matched by name, ignoring case; an unknown name keeps the current icon.
        if (iconName != null) {
            for (int i = 0; i < iconeryList.length; i++) {
                AgentViewerX$Iconery iconery = iconeryList[i];
                if (iconName
                    .equalsIgnoreCase(iconery.toString())) {
                    agentIcon = iconery;
                    break;
                }
            }
        }
        if (agentView != null) {
            agentView.repaint();
        }
    }

    void applyCellValues(final String cellsData,
        String cellColors) {

        SourceIndex cell = null;
        if (cellsData != null) {
            StringTokenizer tok =
                new StringTokenizer(cellsData);
            // Row, column and value triples; a triple with a bad number is skipped, and the string
            // must hold whole triples.
            while (tok.hasMoreElements()) {
                String row = tok.nextToken();
                String col = tok.nextToken();
                String value = tok.nextToken();
                try {
                    int rowVal = Integer.parseInt(row);
                    int colVal = Integer.parseInt(col);
                    double val = Double.parseDouble(value);
                    setCellValueAt(Double.valueOf(val),
                        new SourceIndex(rowVal, colVal));
                } catch (NumberFormatException _exc) {
                }
            }
        }
        // Cell colors are r, g, b triples in the same form as agent colors.
        if (cellColors != null) {
            Vector v = new Vector();
            StringTokenizer tok =
                new StringTokenizer(cellColors, " ,");
            while (tok.hasMoreElements()) {
                int r = Integer.parseInt(tok.nextToken());
                int g = Integer.parseInt(tok.nextToken());
                int b = Integer.parseInt(tok.nextToken());
                v.add(new Color(r, g, b));
            }
            this.cellColors =
                (Color[])v.toArray(new Color[v.size()]);
        }
        if (agentView != null) {
            agentView.repaint();
        }
    }

    public int getCols() {

        return cols;
    }

    public int getRows() {

        return rows;
    }

    public DocView createView(ViewContext ctx) {

        // The view is also kept in agentView, which the setters check before use.
        agentView = new AgentViewerX$AgentViewerView(this, ctx);
        return agentView;
    }

    public AgentViewerX$AgentViewerView getAgentView() {

        // Calls the superclass method directly, so the override below does not loop back here.
        return (AgentViewerX$AgentViewerView)super.getViewDelegate();
    }

    @Override
    public DocView getViewDelegate() {

        return getAgentView();
    }

    public ViewComponent createViewFor(ViewContext ctx) {

        return createView(ctx);
    }

    public static String[] LABELS(Integer a, Integer b) {

        // The four input names come first, in input order 0 through 3, followed by the four output
        // names.
        return new String[] {"AgentColorIn",
            "CellColorIn",
            "AgentSize",
            "AData",
            "AgentColorOut",
            "CellColorOut",
            "AgentSizeOut",
            "AgentDataOut"};
    }
}
