/*
 * Draws the connection paths between node cells and highlights the path under the mouse.
 * buildConnections makes one NetConnection for every outgoing neighbor of every node, finding both
 * end panels by grid position. paintComponent strokes the paths beneath the node panels, and
 * paintConnections, called from the enclosing view's paint, adds value labels on top. Mouse moves
 * refresh every connection's highlight and then repaint the parent so both layers are redrawn.
 */
package plugins;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import nova.common.SourceIndex;
import nova.script.host.Node;

class NetAgentViewer$MainPanel extends JPanel
{ int rows, cols;
  public Vector connections = new Vector();
  final NetAgentViewer owner;
  public NetAgentViewer$MainPanel( final NetAgentViewer o, int rowCount, int colCount)
  { super();
     owner = o;
     setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
     rows   = rowCount;
     cols = colCount;
     // Not opaque, so the panel does not fill its background before the paths are drawn.
     this.setOpaque(false);
     this.addMouseMotionListener(new MouseAdapter()
     { @Override
       public void mouseMoved(MouseEvent m)
       { Point p = m.getPoint();
         NetAgentViewer$NetConnection c;
         for (Iterator i = connections.iterator();
                           i.hasNext(); )
         { c = (NetAgentViewer$NetConnection) i.next();
           c.updateHighlight(p);
         } // for
         // The parent is repainted rather than this panel because highlighted value labels are
         // painted by the parent view after its children.
         getParent().repaint();
       } // mouseMoved
     })  ;
  } // MainPanel
 public void buildConnections(NetAgentViewer$NodePanel[][] nodePanels)
 { connections.clear();
   Node node;
   int nodeIndex;
   SourceIndex loc;
   NetAgentViewer$NodePanel nodeParent;
   Node         neighbor;
   NetAgentViewer$NodePanel    neighParent;
   for (Iterator i = owner.nodes.iterator(); i.hasNext(); )
   { node =  (Node) i.next();
     nodeIndex = node.index;
     loc = owner.getPosition(Integer.valueOf(nodeIndex));
     // getPosition maps a node index to row index / cols and column index % cols; with 3 columns
     // node 7 sits at row 2, column 1.
     nodeParent = nodePanels[loc.getRow()][loc.getCol()];
     // A link in both directions yields two connections, one per outgoing end.
     for (Iterator j = ( node).keySetOut().iterator();
                        j.hasNext(); )
     { neighbor = (Node) j.next();
       loc = owner.getPosition(Integer.valueOf(neighbor.index));
       neighParent= nodePanels
             [loc.getRow()][loc.getCol()];
       connections.add(new NetAgentViewer$NetConnection(owner,nodeParent,neighParent));
     } // while neigh
   } // nodes
 } // buildConnections

 @Override
 public void paintComponent(Graphics g)
 { super.paintComponent(g);
   for (Iterator i = connections.iterator();
                 i.hasNext(); )
   { NetAgentViewer$NetConnection c = (NetAgentViewer$NetConnection) i.next();
     c.drawPath((Graphics2D)g);
   }
 } // paintComponent

 public void paintConnections(Graphics g)
 { for (Iterator i = connections.iterator();
                 i.hasNext(); )
   { NetAgentViewer$NetConnection c = (NetAgentViewer$NetConnection) i.next();
     c.drawValueLabel((Graphics2D)g);
   }
 } // paintConnections
 } // MainPanel
