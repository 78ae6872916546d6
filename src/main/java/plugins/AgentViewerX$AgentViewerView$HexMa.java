/*
 * Mouse handling for the hexagonal grid, sharing the view's dragValue with the square-grid
 * listener. A press picks up the value of the hex under the pointer, and dragging paints it into
 * each hex crossed until release sets it back to −1. A left click advances the hex's value, and a
 * right click asks the agent source to update its view.
 */
package plugins;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import nova.common.SourceIndex;

class AgentViewerX$AgentViewerView$HexMa extends MouseAdapter {
   private AgentViewerX$HexMesh hexMesh;

   final AgentViewerX$AgentViewerView view;

   public AgentViewerX$AgentViewerView$HexMa(AgentViewerX$AgentViewerView view, AgentViewerX$HexMesh mesh) {
      this.view = view;
      this.hexMesh = mesh;
   }

   @Override
   public void mousePressed(MouseEvent event) {
      SourceIndex cell = this.hexMesh.findCell(event.getX(), event.getY());
      if (cell != null) {
         // A press outside every hex leaves dragValue as it was, so after a release no drag
         // paints.
         this.view.dragValue = this.view.cellValues[cell.getRow()][cell.getCol()];
      }

   }

   @Override
   public void mouseDragged(MouseEvent event) {
      if (this.view.dragValue >= 0.0D) {
         SourceIndex cell = this.hexMesh.findCell(event.getX(), event.getY());
         if (cell != null) {
            int row = cell.getRow();
            int col = cell.getCol();
            this.view.cellValues[row][col] = this.view.dragValue;
            this.view.owner.updateCell(this.view.cellValues[row][col], row, col);
            this.view.repaint();
         }
      }

   }

   @Override
   public void mouseReleased(MouseEvent event) {
      this.view.dragValue = -1.0D;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      SourceIndex cell = this.hexMesh.findCell(event.getX(), event.getY());
      if (cell != null) {
         int row = cell.getRow();
         int col = cell.getCol();
         if (event.getButton() == MouseEvent.BUTTON1) {
            try {
               double value = this.view.cellValues[row][col];
               // Advances by the color panel's step and wraps past high to low: with low 0, high
               // 100 and step 10, 95 goes to 0 while 90 goes to 100.
               value += this.view.owner.cellColorPanel.getStep();
               if (value > this.view.owner.cellColorPanel.getHigh()) {
                  value = this.view.owner.cellColorPanel.getLow();
               }

               this.view.cellValues[row][col] = value;
               this.view.owner.updateCell(this.view.cellValues[row][col], row, col);
            } catch (ParseException e) {
               e.printStackTrace();
            }
         } else if (event.getButton() == MouseEvent.BUTTON3) {
            // A double right click notifies the agent of the cell; a single one notifies the
            // nearest agent within one cell.
            if (event.getClickCount() == 2) {
               this.view.owner.notifyCellAgent(row, col);
            } else {
               this.view.owner.notifyNearestAgent(row, col);
            }
         }

         this.view.repaint();
      }

   }
}
