/*
 * Shows a fixed grid of editable text cells, with a read-only row-number column on the left, index
 * labels above and a default entry field below, and converts its contents to and from FormData.
 * The constructor stores the sizes and builds the whole layout once. The cells live in a
 * GridTableModel whose column 0 is taken by the row numbers drawn by RowNumberRenderer, so data
 * column k sits in model column k + 1. getData and setData walk model columns 1 to columnCount.
 * The FormHost's locked state decides whether cells can be edited, and its updating flag is raised
 * while setData loads values.
 */
package plugins.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nova.util.FormData;

/**
 * DataTablePanel.java
 *
 * Table for storing and displaying observed data with column headings.
 *
 */

public class DataTablePanel extends JPanel{

    /**
     * Host form: GridTableModel reads its lock state to decide editability, and setData raises its
     * updating flag.
     */
    FormHost owner;
    private int rowCount, columnCount;
    private JTable table = new JTable();
    private JTextField defaultEntryField;
    private int rowHeight;
    private int columnWidth;
    /**
     * Fixed pixel width of the row-number column and of the corner panel above it; both use this
     * value so the index labels line up over the data columns.
     */
    public static final int ROW_HEADER_WIDTH = 40;

    /**
     * @param rowCount   number of rows in table
     * @param columnCount   number of columns in table
     */
    public DataTablePanel(int rowCount, int columnCount, int rowHeight, int columnWidth, FormHost owner) {
        this.defaultEntryField = new JTextField(100);

        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.owner = owner;
        this.rowHeight = rowHeight;
        this.columnWidth = columnWidth;

        buildLayout();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());

        JPanel tableHolder  = new JPanel();
        tableHolder.setLayout(new BorderLayout());

        // The table model code

	    table.setModel(new GridTableModel(this, rowCount, columnCount + 1));

        table.setShowGrid(true);
        table.setGridColor(Color.lightGray);
        table.setRowHeight(rowHeight);
        // Data columns start at model column 1; column 0 is the row-number column and is sized
        // separately below.
        for (int i = 1; i < columnCount + 1; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
        }
        // Pinning column 0 to exactly ROW_HEADER_WIDTH keeps it as wide as the corner panel, so
        // the header labels stay over their data columns.
        table.getColumnModel().getColumn(0).setPreferredWidth(ROW_HEADER_WIDTH);
        table.getColumnModel().getColumn(0).setMinWidth(ROW_HEADER_WIDTH);
        table.getColumnModel().getColumn(0).setMaxWidth(ROW_HEADER_WIDTH);
        // The built-in header is removed; columnHeaderPanel shows plain indices instead.
        table.setTableHeader(null);

        // Make Column header panel to hold i index

        JPanel columnHeaderPanel = new JPanel();
        columnHeaderPanel.setPreferredSize(new Dimension(0,20));
        columnHeaderPanel.setLayout(new GridLayout(1, columnCount + 1));
        // Label i heads model column i + 1, so the visible numbering starts at 0 for the first
        // data column.
        for (int i = 0; i < columnCount; i++) {
            JLabel l = new JLabel(Integer.toString(i));
                l.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
                l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
            columnHeaderPanel.add(l);
        }

        // Make the row holding default entry field

        Box defaultEntryPanel = Box.createHorizontalBox();
        JLabel defaultEntry = new JLabel("Default Entry");
            defaultEntry.setBackground(columnHeaderPanel.getBackground());
            defaultEntry.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            defaultEntry.setOpaque(true);
        defaultEntryPanel.add(defaultEntry);
        defaultEntryPanel.add(defaultEntryField);

        // Make the main container for the table portion.

        Box tableArea = Box.createVerticalBox();
        // The size is the row-number width plus one columnWidth per data column, and one rowHeight
        // per row plus 70 pixels for the header, strut and default entry row. For 5 rows of 20
        // pixels and 4 columns of 50 pixels this gives 240 by 170. Preferred, maximum and minimum
        // sizes are equal, so the box layout neither stretches nor squeezes it.
        tableHolder.setPreferredSize(new Dimension(ROW_HEADER_WIDTH + (columnCount * columnWidth), 70 + (rowCount * rowHeight)));
        tableHolder.setMaximumSize(new Dimension(ROW_HEADER_WIDTH + (columnCount * columnWidth), 70 + (rowCount * rowHeight)));
        tableHolder.setMinimumSize(new Dimension(ROW_HEADER_WIDTH + (columnCount * columnWidth), 70 + (rowCount * rowHeight)));
            tableArea.add(table);

        JPanel defaultEntryHolderPanel = new JPanel();
            defaultEntryHolderPanel.setLayout(new BorderLayout());
            defaultEntryHolderPanel.add(defaultEntryPanel, BorderLayout.NORTH);
        tableArea.add(Box.createVerticalStrut(10));
        tableArea.add(defaultEntryHolderPanel);

        tableHolder.add(tableArea);
        // Establish the column header area.

        Box columnHeaderArea = Box.createHorizontalBox();
            
            
            JPanel rowHeaderArea = new HeaderCornerPanel(this);
            rowHeaderArea.setLayout(new BorderLayout());
            JLabel iLabel = new JLabel("<HTML>&nbsp;i&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<sup>j</sup></HTML>");
                iLabel.setFont(rowHeaderArea.getFont().deriveFont(11f));
                iLabel.setMinimumSize(new Dimension(15, 15));
                iLabel.setOpaque(false);
            rowHeaderArea.add(iLabel, BorderLayout.NORTH);
            rowHeaderArea.setPreferredSize(new Dimension(ROW_HEADER_WIDTH, 20));
            rowHeaderArea.setMinimumSize(new Dimension(ROW_HEADER_WIDTH, 20));
            rowHeaderArea.setMaximumSize(new Dimension(ROW_HEADER_WIDTH, 20));
            columnHeaderArea.add(rowHeaderArea);
            columnHeaderArea.add(columnHeaderPanel);
            tableHolder.add(columnHeaderArea, BorderLayout.NORTH);
        // The content goes NORTH of a BorderLayout panel inside a horizontal box, so the scroll
        // pane shows it at its set size.
        JPanel l = new JPanel();
        l.setLayout(new BorderLayout());
        Box n = Box.createHorizontalBox();
        n.add(tableHolder);
        l.add(n, BorderLayout.NORTH);
        add(new JScrollPane(l));
        // Installed once the header panel exists, because the renderer copies that panel's
        // background for the row numbers.
        table.getColumnModel().getColumn(0).setCellRenderer(new RowNumberRenderer(this, columnHeaderPanel));
        table.doLayout();
    }

    /**
     * @return   FormData containing observation points
     */
    public FormData getData() {
        Vector row;
        Vector allRows = new Vector();
        String cellVal, defaultVal;
        // Assemble all the data points into the new FormData
        for (int m=0; m<rowCount; m++){
            row = new Vector();
            for (int n=1; n<columnCount+1; n++){
                // Cells never written are null in the model and come back as empty strings. Each
                // row therefore holds exactly columnCount strings, without the row-number column.
                if ((cellVal = (String)table.getValueAt(m, n))==null) cellVal = "";
                row.add(cellVal);
            }
            allRows.add(row);
        }
        // The default entry text becomes the FormData label, which setData reads back into this
        // field.
        defaultVal = defaultEntryField.getText();
        return new FormData(defaultVal, allRows);
    }

    /**
     * Loads the table with the given data, marking the owner as updating
     * while the cells are filled.
     * @param newData   FormData holding the default entry and the rows
     */
    public void setData(FormData newData) {
        int rowI=0;
        int colI;
        // The owner reports updating while the cells are written, and each setValueAt fires its
        // cell update event inside that window.
        owner.setUpdating(true);
        defaultEntryField.setText((String) newData.label);
        // Values fill rows from row 0 and columns from model column 1. The model's bounds check
        // drops values beyond rowCount rows or columnCount columns. Cells the data does not reach
        // keep their earlier contents.
        for (Object o : (Vector)newData.value) {
            colI = 1;
            for (Object o2 : (Vector)o) {
                table.setValueAt(o2, rowI, colI++);
            }
            ++rowI;
        }
        owner.setUpdating(false);
    }

    /**
     * This is the live model, including row-number column 0.
     */
    public TableModel getTableModel(){
        return table.getModel();
    }

    public TableColumnModel getColumnModel(){
        return table.getColumnModel();
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public JTextField getDefaultEntryField() {
        return defaultEntryField;
    }
}
