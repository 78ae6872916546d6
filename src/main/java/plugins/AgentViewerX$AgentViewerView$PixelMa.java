/*
 * Mouse listener for one square cell panel, holding that panel's row and column. A press copies
 * the cell's value into the view's shared dragValue, entering a panel while it is at least 0
 * copies it there, and release resets it to −1. A left click advances the cell value, or with
 * Shift edits agents in interactive mode; a right click asks the agent source to update its view.
 */
package plugins;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

class AgentViewerX$AgentViewerView$PixelMa extends MouseAdapter {

    int row;

    int col;

    AgentViewerX$ImagePanel panel;

    final AgentViewerX$AgentViewerView view;

    public AgentViewerX$AgentViewerView$PixelMa(AgentViewerX$AgentViewerView view, AgentViewerX$ImagePanel panel, int row, int col) {
        super();
        this.view = view;
        this.row = row;
        this.col = col;
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.view.dragValue = this.view.cellValues[this.row][this.col];
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // Copies the dragged value into this cell, recolors the panel and reports the change,
        // which in interactive mode also rewrites the saved cell string.
        if (this.view.dragValue >= 0.0D) {
            this.view.cellValues[this.row][this.col] = this.view.dragValue;
            Color color = this.view.colorFor(this.view.dragValue);
            this.view.panels[this.row][this.col].setBackground(color);
            this.view.owner.updateCell(this.view.cellValues[this.row][this.col], this.row, this.col);
            this.view.repaint();
        }

    }

    @Override
    public void mouseReleased(MouseEvent event) {
        this.view.dragValue = -1.0D;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            if (event.isShiftDown()) {
                // Shift-click in interactive mode adds an agent, cycles its color, or removes it after the last color.
                if (this.view.owner.isConstant() && !(this.view.owner.currentTime > 0.0D)) {
                    // A new agent takes the next id (the table's size), color index 0 and the
                    // cell's top-left pixel, and gets a spotter with that index's value and size
                    // 10.
                    if (this.panel.agentRec == null) {
                        this.panel.agentRec = this.view.newAgent();
                        this.panel.agentRec.reset(this.panel.agentRec.id, 0, AgentViewerX.DEFAULT_AGENT_COLORS[0], this.col * this.view.owner.colWidth, this.row * this.view.owner.rowHeight, Double.valueOf(0.0));
                        this.view.owner.setSpotter(this.panel.agentRec.id, this.col * this.view.owner.colWidth, this.row * this.view.owner.rowHeight, this.view.owner.agentVals[this.panel.agentRec.valueIndex].doubleValue(), 10.0D);
                    } else if (this.panel.agentRec.valueIndex == this.view.owner.numAgentColors - 1) {
                        this.view.removeAgent(this.panel.agentRec.id);
                        this.view.reindexAgents();
                    } else {
                        ++this.panel.agentRec.valueIndex;
                        // The color comes from the default palette, while the value comes from
                        // agentVals at the same index.
                        this.panel.agentRec.setColorAndIndex(this.panel.agentRec.valueIndex, AgentViewerX.DEFAULT_AGENT_COLORS[this.panel.agentRec.valueIndex]);
                        this.view.owner.setSpotter(this.panel.agentRec.id, this.col * this.view.owner.colWidth, this.row * this.view.owner.rowHeight, this.view.owner.agentVals[this.panel.agentRec.valueIndex].doubleValue(), 10.0D);
                    }

                    this.view.owner.agentCount = this.view.agentRecs.size();
                    this.view.agentPane.repaint();
                }
            } else {
                try {
                    double value = this.view.cellValues[this.row][this.col];
                    value += this.view.owner.cellColorPanel.getStep();
                    if (value > this.view.owner.cellColorPanel.getHigh()) {
                        value = this.view.owner.cellColorPanel.getLow();
                    }

                    this.view.cellValues[this.row][this.col] = value;
                    // The value is truncated for coloring, so 2.5 takes the color of 2; the stored
                    // value keeps its fraction.
                    Color color = this.view.colorFor((int)value);
                    this.panel.setBackground(color);
                    this.view.owner.updateCell(this.view.cellValues[this.row][this.col], this.row, this.col);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.getButton() == MouseEvent.BUTTON3) {
            if (event.isShiftDown()) {
                this.view.owner.notifyNearestAgent(this.row, this.col);
            } else {
                this.view.owner.notifyCellAgent(this.row, this.col);
            }
        }

    }
}
