/*
 * Stores table cells in a fixed rowCount by columnCount array, all null at first, and reports each
 * change to the table one cell at a time. Column 0 is never editable, and no cell can be edited
 * while the panel's host is locked.
 */
package plugins.forms;

import javax.swing.table.AbstractTableModel;

class GridTableModel extends AbstractTableModel {
    private Object cellData[][];
    private int rowCount;
    private int columnCount;

    final DataTablePanel owner;

    public GridTableModel(DataTablePanel owner, int rowCount, int columnCount) {
        this.owner = owner;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        cellData = new Object[rowCount][columnCount];
    }

    public int getRowCount() { return rowCount; }
    public int getColumnCount(){ return columnCount; }

    public Object getValueAt(int row, int column) {
        return cellData[row][column];
    }

    public boolean isCellEditable(int row, int column){
        if (owner.owner.isLocked()) return false;
        return column != 0;
    }

    public void setValueAt(Object obj, int row, int column){
        // Writes at or beyond the row or column count are ignored instead of throwing.
        if (row<rowCount && column<columnCount){
            cellData[row][column] = obj;
            fireTableCellUpdated(row, column);
        }
    }

}
