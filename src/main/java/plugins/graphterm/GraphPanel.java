/*
 * Holds an editable sampled curve and turns its bounds into the pixel layout that GraphCanvas,
 * YAxisPanel and GraphMouseHandler read straight from its package fields. rebuild derives the
 * sample step, plot box and scale factors from the working curve. It then replaces the children
 * with a scroll pane whose row header is the y axis. A saved curve backs undo and redo, while
 * point edits, list selection and display flags change the working curve. List updates start only
 * after bindControls, and setSelectionListener must come before any list selection or mouse click,
 * because both use the listener without checking for null.
 */
package plugins.graphterm;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GraphPanel holds the GUI and settings for plotting one function.
 *
 */

public class GraphPanel extends JPanel implements ListSelectionListener{

    /**
     * Working curve that edits change; GraphCanvas plots it and getFunction returns this same
     * object.
     */
    Curve function;
    /**
     * Snapshot restored by undo and replaced by redo or setFunction; point edits and setParameter
     * leave it as it is.
     */
    private Curve savedFunction;

    // GraphPanel settings
    boolean showPoints;
    /**
     * stepX is the x distance between neighbouring samples, so minX to maxX spans sampleCount - 1
     * steps.
     */
    double minX = 0.0, maxX = 100.0, stepX = 0.1, rangeX, rangeY, pixelsPerXStep, pixelsPerYStep;
    double minY, maxY, plotHeight;
    private double plotWidth;
    double pixelsPerX, pixelsPerY, gridSpacingX;
    /**
     * Pixel edges of the plot area in canvas coordinates; y grows downward, so plotBottom is
     * larger than plotTop.
     */
    int plotLeft, plotRight, plotTop, plotBottom;
    private int sampleCount, panelWidth, panelHeight;
    int canvasWidth;

    static final Color CURVE_COLOR = Color.blue;
    public static final int DEFAULT_WIDTH = 320;
    public static final int DEFAULT_HEIGHT = 280;
    public static final int COLUMN_STEP = 30;           // Pixels per column.
    public static final int BOTTOM_AXIS_SIZE = 40;
    public static final int LEFT_PAD = 5;
    public static final int EXTRA_GAP = 40;
    public static final int LABEL_GAP = 20;
    public static final int TOOLTIP_GAP = 20;
    public static final int ZERO_OFFSET = 0;

    public static final int LABEL_OFFSET_X = 20;
    public static final int LABEL_OFFSET_Y = 15;
    public static final int TICK_LENGTH = 3;

    static final Color HIGHLIGHT_COLOR = Color.red;

    static final Font AXIS_FONT = new Font("Courier", Font.PLAIN, 10);
    static final Font LABEL_FONT = new Font("Courier", Font.PLAIN, 8);

    /**
     * Zero-width dotted stroke: one unit drawn, two skipped.
     */
    static final Stroke GRID_STROKE = new BasicStroke(0F, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND, 1F, new float[] {1F, 2F}, 0F);

    private JList list;
    private DefaultListModel listModel;
    private JTextField xField, yField;
    /**
     * yTicks stays at 5, while rebuild recomputes xTicks from the sample spacing.
     */
    double xTicks = 5, yTicks = 5;
    /**
     * Rounded x of the selected sample, or null; GraphCanvas compares it with each key to draw
     * that point and its label in HIGHLIGHT_COLOR.
     */
    Double selectedX = null;
    CurveEditor selectionListener;

    /**
     * Constructs a new panel with the given parameters.
     */
    public GraphPanel(Curve function) {
        // The working and saved curves are separate copy() results, so edits to the working curve
        // leave the undo snapshot alone.
        this.savedFunction = function.copy();
        this.function = function.copy();
        // Set up the panel with the given function
        rebuild();
    }

    public void rebuild(){
        // Drops the old canvas and axis so repeated calls do not stack scroll panes.
        removeAll();

        minX = function.getXLow();
        maxX = function.getXHigh();
        minY = function.getYLow();
        maxY = function.getYHigh();
        // sampleCount must be at least 2, because the steps below divide by sampleCount - 1. For
        // minX 0, maxX 10 and 11 samples, stepX is 1.
        sampleCount = function.getPointCount();
        // showPoints turns the x/y labels on each plotted point on or off in GraphCanvas.
        this.showPoints = function.isShowPoints();

        setLayout(new BorderLayout());
        // Calculate scaling parameters.
        stepX = (maxX - minX) / (sampleCount - 1);

        // With these constants the panel is 380 by 340 pixels.
        panelWidth = DEFAULT_WIDTH + EXTRA_GAP + LABEL_GAP;
        panelHeight = DEFAULT_HEIGHT + EXTRA_GAP + LABEL_GAP;

        setPreferredSize(new Dimension(panelWidth, panelHeight));

        // The canvas gets 30 pixels per sample and at least 330: 11 samples give 330 and 20 give
        // 600, which the scroll pane scrolls sideways.
        canvasWidth = Math.max(sampleCount * GraphPanel.COLUMN_STEP, 330);

        // Determine the on-screen coordinates of the plot area.
        plotLeft = GraphPanel.LEFT_PAD;
        rangeY = maxY - minY;
        plotTop = GraphPanel.LABEL_GAP;
        // plotTop 20 and plotBottom 340 - 40 = 300 give a plot height of 280.
        plotBottom = panelHeight - GraphPanel.BOTTOM_AXIS_SIZE;
        plotHeight = plotBottom - plotTop;
        // For a 330-pixel canvas, plotRight is 310 and plotWidth is 305.
        plotRight = canvasWidth - LABEL_GAP;
        rangeX = maxX - minX;
        plotWidth = plotRight - plotLeft;

        // Determine scaling for both axes.
        xTicks = rangeX / (4 * stepX);
        // xTicks above works out to (sampleCount - 1) / 4, which puts a labelled x tick at every
        // fourth sample. For 11 samples that is 2.5 ticks, so pixelsPerXStep is 305 / 2.5 = 122.
        // pixelsPerYStep is 280 / 5 = 56.
        pixelsPerYStep = plotHeight / yTicks;
        pixelsPerXStep = plotWidth / xTicks;
        // These are pixels per data unit. When rangeY is 0, pixelsPerY is infinite, and YAxisPanel
        // stops after its first tick in that case.
        pixelsPerX = plotWidth / rangeX;
        pixelsPerY = plotHeight / rangeY;
        // One grid line per sample, so the grid lines fall on the sample x positions.
        gridSpacingX = plotWidth / (sampleCount - 1);

        JScrollPane scroller = new JScrollPane(new GraphCanvas(this));
            // As the row header, the y axis stays fixed while the canvas scrolls sideways;
            // vertical scrolling is turned off.
            scroller.setRowHeaderView(new YAxisPanel(this));
            scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        add(scroller, BorderLayout.CENTER);
        refreshList();
    }


    /**
     * Indices 0 to 4 set minX, maxX, sampleCount, minY and maxY; any other index changes nothing
     * but still rebuilds the curve. The layout fields and the list keep their old values until
     * rebuild runs.
     */
    public void setParameter(int index, double newParameter) {
        switch (index) {
            case 0: minX = newParameter; break;
            case 1: maxX = newParameter; break;
            case 2: sampleCount = (int)newParameter; break;
            case 3: minY = newParameter; break;
            case 4: maxY = newParameter; break;
        }
        stepX = (maxX - minX) / (sampleCount - 1);
        function = new Curve(minX, maxX, minY, maxY, sampleCount, function);
    }


    /**
     * Does not repaint; GraphMouseHandler repaints after calling it.
     */
    public void setPointAt(Point2D.Double pnt) {
        function.setPoint(pnt.x, pnt.y);
        refreshList();
    }

    void removePointAt(Point2D.Double pnt) {
        function.removePoint(pnt.x);
        refreshList();
    }

    /**
     * Drops the edits made since the last snapshot. The snapshot becomes the working curve, its
     * copy() becomes the next snapshot, and then the layout is rebuilt.
     */
    public void undo() {
        function = savedFunction;
        savedFunction = function.copy();
        rebuild();
        this.validate();
    }

    /**
     * Stores the current curve as the new undo snapshot, so a later undo returns here, and then
     * rebuilds the layout.
     */
    public void redo() {
        savedFunction = function.copy();
        rebuild();
        this.validate();
    }

    public Curve getFunction() {
        return function;
    }

    /**
     * The flag is also set on the curve, so the next rebuild, which reads isShowPoints from it,
     * keeps the setting.
     */
    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
        function.setShowPoints(showPoints);
    }

    public boolean isShowPoints() {
        return showPoints;
    }
    
    /**
     * Only the curve holds step mode; GraphCanvas reads it at paint time.
     */
    public void setStepMode(boolean stepMode){
        function.setStepMode(stepMode);
    }

    /**
     * The list's model must be a DefaultListModel. Binding fills the list at once, and refreshList
     * then calls validate on the parent, so this panel must already be in a container. The x field
     * is read-only because x values come only from list selection.
     */
    public void bindControls(JList list, JTextField xfield, JTextField yfield) {
        this.list = list;
        this.xField = xfield;
        this.yField = yfield;
        xField.setEditable(false);
        listModel = (DefaultListModel)list.getModel();
        refreshList();
    }

    /** Refills the list with the sample x values. */
    private void refreshList() {
        // Before bindControls there is no model, so the constructor's rebuild can run before the
        // panel has a parent.
        if (listModel == null) return;
        listModel.removeAllElements();
        for (int i = 0; i < sampleCount; i++) {
            // The entries are computed, not read from the curve: for minX 0 and stepX 0.5 they are
            // 0.0, 0.5, 1.0 and so on.
            listModel.add(i, minX + stepX * i);
        }
        getParent().validate();
    }

    /** Called when user selects a new data value to edit. */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Only the final event of a selection change is handled.
        if (evt.getValueIsAdjusting()) return;
        selectionListener.setEditMode(true);
        Double selection = (Double) list.getSelectedValue();
        // When nothing is selected, or the curve gives no value for the selected x, both fields
        // and the highlight are cleared.
        Double value = (selection == null) ? null : (Double)function.evaluate(selection.doubleValue());
        if (selection != null && value != null) {
                xField.setText(String.format("%1.3f", selection));
                yField.setText(String.format("%1.3f", value));
                // Rounded with Curve.round like the curve's keys, so GraphCanvas's equals test can
                // match a key.
                selectedX = Curve.round(selection);
        } else {
                xField.setText("");
                yField.setText("");
                selectedX = null;
        }
        repaint();
    }

    public void setSelectionListener(CurveEditor editor) {
        selectionListener = editor;
    }

    public void setFunction(Curve function) {
        savedFunction = function.copy();
        this.function = function.copy();
        rebuild();
    }

    /**
     * Returns whatever the curve's evaluate gives, which can be null, as valueChanged allows for.
     */
    public Object valueAt(Double xval) {
        return function.evaluate(xval);
    }
}
