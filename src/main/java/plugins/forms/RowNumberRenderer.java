/*
 * Draws the row-number column. Each cell shows its 0-based row index right-aligned in five
 * characters, for example row 7 as "    7", on the column header panel's background, and the cell
 * value is ignored.
 */
package plugins.forms;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

  class RowNumberRenderer implements TableCellRenderer {

      final JPanel panel;

      final DataTablePanel owner;

      RowNumberRenderer(DataTablePanel owner, JPanel panel) {
          this.owner = owner;
          this.panel = panel;
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A new label is built on every call, so cells share no renderer state.
            JLabel l = new JLabel(String.format("%5d", row));
            l.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            l.setPreferredSize(new Dimension(DataTablePanel.ROW_HEADER_WIDTH, 0));
            l.setBackground(panel.getBackground());
            l.setOpaque(true);
            return l;
        }
}
