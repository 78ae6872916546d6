package plugins.forms;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The corner above the row-number column of a DataTablePanel, where the column header and the
 * row numbers meet. The owner lays it out and puts the "i ... j" label in it.
 */
class HeaderCornerPanel extends JPanel {

    final DataTablePanel owner;

    HeaderCornerPanel(DataTablePanel owner) {
        this.owner = owner;
        setBorder(BorderFactory.createEtchedBorder());
    }
}
