/*
 * Backing panel of the hexagonal grid: it paints by handing its Graphics to the view's hex mesh,
 * which fills every hex from its value.
 */
package plugins;

import java.awt.Graphics;

import javax.swing.JPanel;

class AgentViewerX$AgentViewerView$1 extends JPanel {

    final AgentViewerX$AgentViewerView view;

    AgentViewerX$AgentViewerView$1(AgentViewerX$AgentViewerView view) {
        this.view = view;
    }

    @Override
    public void paintComponent(Graphics graphics) {
        this.view.hexMesh.paintMesh(graphics);
    }
}
