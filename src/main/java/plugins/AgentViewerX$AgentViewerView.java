/*
 * Swing view of the grid and its agents. rebuild lays out one panel per square cell, or a single
 * hex-mesh panel, under a transparent agent pane, and keeps a matrix of cell values that the mouse
 * listeners edit and the owner sets through setCellValue. Agent records live in a table keyed by
 * id, and every change to it refreshes an array snapshot that the agent pane paints from.
 * resyncAgents matches the records to the owner's agent count; getOrCreateAgent, removeAgent and
 * reindexAgents edit them one at a time.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import nova.script.util.AgentSpotter;
import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

/**
 * Layered view: the cells sit in layer 0 (panels, or the hex mesh) and the agent pane in layer 10.
 * iconWidth and iconHeight hold the icon size, not the cell size.
 */
public class AgentViewerX$AgentViewerView extends DocView {
   /**
    * Square cell panels indexed [row][col]; in hexagonal mode the array is allocated but its
    * entries stay null.
    */
   AgentViewerX$ImagePanel[][] panels;
   private JPanel mouseLayer;
   AgentViewerX$HexMesh hexMesh;
   private int panelWidth;
   private int panelHeight;
   int iconWidth;
   int iconHeight;
   /**
    * Current value of every cell, indexed [row][col]; read for cell colors and written by clicks,
    * drags and setCellValue.
    */
   double[][] cellValues;
   private JLayeredPane layers;
   Hashtable agentRecs = new Hashtable();
   /**
    * Snapshot of the table's records, replaced by updateAgentArray; painting walks this array
    * rather than the table.
    */
   AgentViewerX$AgentRec[] agentArray = new AgentViewerX$AgentRec[0];
   /**
    * Value being dragged across cells; −1 means no drag is in progress, so the listeners test for
    * a value of at least 0.
    */
   double dragValue = -1.0D;
   AgentViewerX$AgentViewerView$AgentPane agentPane;
   /**
    * Set when records are added or removed one at a time, so the next resyncAgents does its work
    * even if the count matches.
    */
   boolean agentsDirty = false;
   boolean rotateIcons = false;
   /**
    * Removed records kept for reuse when new ones are needed.
    */
   private Stack recPool = new Stack();
   /**
    * Icon pre-rendered once per color and keyed by that Color, built by buildIconImages.
    */
   Hashtable iconImages = new Hashtable();
   final AgentViewerX owner;

   public AgentViewerX$AgentViewerView(AgentViewerX
      agentViewerX, ViewContext context) {
      super(context);
      this.owner = agentViewerX;
      this.rebuild();
   }

   public void rebuild() {
      this.removeAll();
      this.panelWidth = this.owner.colWidth * this.owner.cols;
      this.panelHeight = this.owner.rowHeight * this.owner.rows;
      this.layers = new JLayeredPane();
      this.setLayout(new BorderLayout());
      this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
      this.add(this.layers, BorderLayout.CENTER);
      JPanel imageLayer = new JPanel();
      // Sizes are set explicitly because JLayeredPane places its layers without a layout manager;
      // both layers cover cols × colWidth by rows × rowHeight pixels.
      imageLayer.setSize(this.panelWidth, this.panelHeight);
      imageLayer.setLayout(new GridLayout(this.owner.rows, this.owner.cols, 0, 0));
      this.panels = new AgentViewerX$ImagePanel[this.owner.rows][this.owner.cols];
      this.cellValues = new double[this.owner.rows][this.owner.cols];
      this.recPool.clear();
      if (!this.owner.hexagonal) {
         for (int row = 0; row < this.owner.rows; ++row) {
            for (int col = 0; col < this.owner.cols; ++col) {
               this.cellValues[row][col] = 0.0D;
               this.panels[row][col] = new AgentViewerX$ImagePanel(this.owner);
               this.panels[row][col].setPreferredSize(new Dimension(this.owner.colWidth, this.owner.rowHeight));
               AgentViewerX$AgentViewerView$PixelMa mouseAdapter = new AgentViewerX$AgentViewerView$PixelMa(this, this.panels[row][col], row, col);
               this.panels[row][col].addMouseListener(mouseAdapter);
               this.panels[row][col].addMouseMotionListener(mouseAdapter);
               imageLayer.add(this.panels[row][col]);
               if (this.owner.bgImage != null) {
                  this.panels[row][col].setTile(this.owner.bgImage, row * this.owner.rowHeight, col * this.owner.colWidth, this.owner.rowHeight, this.owner.colWidth);
               }
            }
         }
      } else {
         for (int row = 0; row < this.owner.rows; ++row) {
            for (int col = 0; col < this.owner.cols; ++col) {
               this.cellValues[row][col] = 0.0D;
            }
         }

         this.hexMesh = new AgentViewerX$HexMesh(this, this.owner.colWidth, this.owner.rowHeight, this.owner.cols, this.owner.rows);
         // In hexagonal mode one panel paints the whole mesh and passes mouse events to the hex
         // listener, which finds the cell by hit testing.
         this.mouseLayer = new AgentViewerX$AgentViewerView$1(this);
         this.mouseLayer.setBackground(this.owner.getBackgroundColor());
         AgentViewerX$AgentViewerView$HexMa mouseAdapter = new AgentViewerX$AgentViewerView$HexMa(this, this.hexMesh);
         this.mouseLayer.addMouseListener(mouseAdapter);
         this.mouseLayer.addMouseMotionListener(mouseAdapter);
         imageLayer.setLayout(new BorderLayout());
         imageLayer.add(this.mouseLayer, BorderLayout.CENTER);
      }

      this.layers.add(imageLayer, Integer.valueOf(0));
      this.agentPane = new AgentViewerX$AgentViewerView$AgentPane(this);
      // Non-opaque and above layer 0, so the cells show through around the agents.
      this.agentPane.setOpaque(false);
      this.agentPane.setLayout(null);
      this.agentPane.setSize(this.panelWidth, this.panelHeight);
      this.layers.add(this.agentPane, Integer.valueOf(10));
      this.paintInitialCells();
      // Marking the agents dirty makes resyncAgents refresh them against the owner's count even
      // when that count is unchanged.
      this.agentsDirty = true;
      this.resyncAgents();
      this.buildIconImages();
   }

   public void refreshCells() {
      if (this.owner.hexagonal) {
         // Hex mode has no cell panels to refresh.
         return;
      }
      for (int row = 0; row < this.owner.rows; ++row) {
         for (int col = 0; col < this.owner.cols; ++col) {
            if (this.owner.bgImage == null) {
               this.panels[row][col].clearImage();
            } else {
               this.panels[row][col].setTile(this.owner.bgImage, row * this.owner.rowHeight, col * this.owner.colWidth, this.owner.rowHeight, this.owner.colWidth);
            }
         }
      }

   }

   public synchronized void updateAgentArray() {
      // Copies the table's records into a fresh array, so painting works on a fixed list.
      this.agentArray = (AgentViewerX$AgentRec[])this.agentRecs.values().toArray(new AgentViewerX$AgentRec[0]);
   }

   public void setPanelAgent(int row, int col, AgentViewerX$AgentRec rec) {
      // A hexagonal grid has no cell panels.
      if (row < this.panels.length && col < this.panels[row].length && this.panels[row][col] != null) {
         this.panels[row][col].agentRec = rec;
      }

   }

   /** Pre-renders the current icon once per agent color. */
   public void buildIconImages() {
      Collection colors = this.owner.agentColorAssigned ? this.owner.colorTable.values() : Arrays.asList(AgentViewerX.DEFAULT_AGENT_COLORS);
      this.iconImages.clear();
      AgentViewerX$Iconery icon = this.owner.agentIcon;
      this.rotateIcons = icon.isRotatable();
      this.iconWidth = icon.getWidth();
      this.iconHeight = icon.getHeight();
      Iterator iterator = colors.iterator();

      while (iterator.hasNext()) {
         Color color = (Color)iterator.next();
         // One pixel wider and taller than the icon, since shapes such as the stick figure draw
         // lines ending at x equal to the width.
         BufferedImage image = new BufferedImage(this.iconWidth + 1, this.iconHeight + 1, BufferedImage.TYPE_INT_ARGB);
         Graphics graphics = image.getGraphics();
         graphics.setColor(color);
         icon.draw(graphics, 1.0D);
         graphics.dispose();
         this.iconImages.put(color, image);
      }

   }

   public void resyncAgents() {
      int count = this.owner.getAgentCount();
      if (this.agentsDirty || count != this.agentRecs.size()) {
         this.recPool.clear();
         // In interactive mode with the right number of records, the existing ones are kept and
         // only rebound to the panels of the cells they sit in.
         if (this.owner.isConstant() && this.agentRecs.size() == count) {
            Iterator iterator = this.agentRecs.values().iterator();

            while (iterator.hasNext()) {
               AgentViewerX$AgentRec rec = (AgentViewerX$AgentRec)iterator.next();
               this.owner.getAgentView().setPanelAgent(rec.y / this.owner.rowHeight, rec.x / this.owner.colWidth, rec);
            }
         } else {
            this.agentRecs.clear();

            for (int id = 0; id < count; ++id) {
               AgentViewerX$AgentRec rec = null;
               // Fresh records cycle through color indices 1 to 7: id 0 gets 1, id 6 gets 7 and id
               // 7 gets 1 again, so index 0 is not used here.
               int valueIndex = id % 7 + 1;
               if (this.recPool.empty()) {
                  rec = new AgentViewerX$AgentRec(this.owner, id, valueIndex, AgentViewerX.DEFAULT_AGENT_COLORS[valueIndex], 0, 0, 0.0);
               } else {
                  rec = (AgentViewerX$AgentRec)this.recPool.pop();
                  rec.reset(id, valueIndex, AgentViewerX.DEFAULT_AGENT_COLORS[valueIndex], 0, 0, Double.valueOf(0.0));
               }

               this.agentRecs.put(id, rec);
            }
         }

         this.updateAgentArray();
         this.agentsDirty = false;
         this.validate();
         this.repaint();
      } else {
         this.updateAgentArray();
      }

   }

   public AgentViewerX$AgentRec newAgent() {
      // The new id is the table's current size, which is free only while ids run from 0 without
      // gaps, as reindexAgents leaves them.
      return this.newAgentRec(Integer.valueOf(this.agentRecs.size()));
   }

   public AgentViewerX$AgentRec newAgentRec(Integer instanceId) {
      // The color index is the id modulo the number of agent colors: with 8 colors, id 10 gets
      // index 2.
      return this.getOrCreateAgent(instanceId, 0, 0, instanceId % this.owner.agentColors.length, 10);
   }

   public AgentViewerX$AgentRec getOrCreateAgent(Integer instanceId, int x, int y, int valueIndex, int size) {
      // An existing record is returned unchanged and is not moved to x and y.
      if (this.agentRecs.keySet().contains(instanceId)) {
         return (AgentViewerX$AgentRec)this.agentRecs.get(instanceId);
      } else {
         this.agentsDirty = true;
         AgentViewerX$AgentRec rec = null;
         if (this.recPool.empty()) {
            rec = new AgentViewerX$AgentRec(this.owner, instanceId, valueIndex, AgentViewerX.DEFAULT_AGENT_COLORS[valueIndex], 0, 0, 0.0);
         } else {
            rec = (AgentViewerX$AgentRec)this.recPool.pop();
            rec.reset(instanceId.intValue(), valueIndex, AgentViewerX.DEFAULT_AGENT_COLORS[valueIndex], 0, 0, Double.valueOf(0.0));
         }

         rec.setPosition(x, y, Double.valueOf(0.0));
         synchronized (this.agentRecs) {
            this.agentRecs.put(instanceId, rec);
            this.updateAgentArray();
         }

         return rec;
      }
   }

   public void removeAgent(Integer instanceId) {
      this.agentsDirty = true;
      synchronized (this.agentRecs) {
         AgentViewerX$AgentRec rec = (AgentViewerX$AgentRec)this.agentRecs.remove(instanceId);
         // In interactive mode removed records are not pooled.
         if (rec != null && !this.owner.isConstant()) {
            this.recPool.push(rec);
         }

         this.updateAgentArray();
      }
   }

   /** Renumbers the agents from zero and rebuilds the spotters and the saved agent string. */
   public void reindexAgents() {
      Hashtable newRecs = new Hashtable();

      for (int row = 0; row < this.owner.rows; ++row) {
         for (int col = 0; col < this.owner.cols; ++col) {
            this.setPanelAgent(row, col, null);
         }
      }

      this.owner.spotters.clear();
      int index = 0;

      // Numbering follows the table's iteration order, which need not match the old ids.
      for (Iterator iterator = this.agentRecs.values().iterator(); iterator.hasNext();) {
         AgentViewerX$AgentRec rec = (AgentViewerX$AgentRec)iterator.next();
         rec.id = index;
         newRecs.put(index, rec);
         // Integer division turns pixels into cell indices: x 25 with 10-pixel columns gives 2.
         double x = rec.x / this.owner.colWidth;
         double y = rec.y / this.owner.rowHeight;
         this.owner.spotters.put(index++, new AgentSpotter(rec.id, x, y, rec.value.doubleValue(), rec.size.doubleValue()));
         this.setPanelAgent((int)y, (int)x, rec);
      }

      this.agentRecs = newRecs;
      this.updateAgentArray();
      this.owner.avalue = this.owner.buildValueString(false);
      this.owner.setProperty("avalue", this.owner.avalue);
   }

   public void setCellValue(int row, int col, double value) {
      // Cells outside the matrix are ignored.
      if (row >= 0 && col >= 0 && row < this.cellValues.length && col < this.cellValues[row].length) {
         this.cellValues[row][col] = value;
         if (!this.owner.hexagonal) {
            this.panels[row][col].setToolTipText(String.format("%f", value));
            Color color = this.colorFor(value);
            this.panels[row][col].setBackground(color);
            // Background and scale together drive the panel's color overlay on a background tile.
            this.panels[row][col].setScale(Double.valueOf(value));
         }

         this.repaint();
      }
   }

   public Color colorFor(double value) {
      return this.owner.cellColorPanel.colorFor(value, this.owner.cellColors);
   }

   public void paintInitialCells() {
      for (int row = 0; row < this.owner.rows; ++row) {
         for (int col = 0; col < this.owner.cols; ++col) {
            if (this.owner.isCellActive(row, col)) {
               this.setCellValue(row, col, 0.0D);
            }
         }
      }

   }

   public void refreshView() {
      // The same grid size, cell size and agent count only need new icon images; anything else
      // rebuilds the view and reapplies the saved cell string.
      if (this.owner.rows == this.owner.prevRows && this.owner.cols == this.owner.prevCols && this.owner.prevColWidth == this.owner.colWidth && this.owner.prevRowHeight == this.owner.rowHeight && this.agentRecs.size() == this.owner.getAgentCount()) {
         this.buildIconImages();
      } else {
         this.rebuild();
         this.owner.applyCellValues(this.owner.cvalue, null);
      }

      this.refreshCells();
   }

   public void setAgentPosition(int instanceId, Point2D.Double position, Double heading) {
      // Positions arrive in cell units and are rounded to pixels: (2.4, 3.6) with 10-pixel cells
      // gives (24, 36). An unknown id is ignored.
      int x = (int)Math.rint(this.owner.colWidth * position.x);
      int y = (int)Math.rint(this.owner.rowHeight * position.y);
      AgentViewerX$AgentRec rec = (AgentViewerX$AgentRec)this.agentRecs.get(instanceId);
      if (rec != null) {
         rec.setPosition(x, y, heading);
         this.repaint();
      }
   }

   public void setAgentValue(int instanceId, Double value, int field) {
      AgentViewerX$AgentRec rec = (AgentViewerX$AgentRec)this.agentRecs.get(instanceId);
      if (rec != null) {
         rec.setValue(value, field);
         this.repaint();
      }
   }
}
