/*
 * Shows the network as a grid of node panels with their connections and the agents on each node.
 * rebuildPanels creates the main panel, and layoutNodes fills it row by row, builds the
 * connections, zeroes node values and re-creates the agent records. Records live in agentRecords
 * keyed by agent id and are also held by the panel of their node, so adding, moving or removing an
 * agent has to update both; recordSnapshot is recopied after each change. Records removed while
 * isConstant is false go on recordPool and are reused before new ones are allocated.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

import nova.common.SourceIndex;
import nova.script.host.Node;
import nova.script.util.AgentSpotter;
import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

/**
   Displays the nodes of the network, their connections and the agents on them.
*/
public class NetAgentViewer$NetAgentView extends DocView
{
  /**
   * One slot per grid cell, sized in layoutNodes; setNodeValue ignores indexes outside it.
   */
  private double[] nodeValues = new double[0];
  private NetAgentViewer$MainPanel mainPanel;
  NetAgentViewer$NodePanel nodePanels[][];
  Hashtable agentRecords = new Hashtable();
  /**
   * Array copy of the agentRecords values, replaced by updateRecordArray after each change.
   */
  private NetAgentViewer$AgentRec[] recordSnapshot = new NetAgentViewer$AgentRec[0];
  private Stack recordPool = new Stack();
  /**
   * Set when a record is added or removed outside refreshAgents, so the next refreshAgents
   * rebuilds even if the count still matches.
   */
  boolean recordsDirty = false;
  int focusIndex = -1;
  final NetAgentViewer owner;

  public NetAgentViewer$NetAgentView(final NetAgentViewer o, NetAgentViewer parent, ViewContext context)
  { super(context, true);
    owner = o;
    rebuildPanels()  ;
  } // NetAgentView

  public void rebuildPanels()
  { removeAll();
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(10,10,10,10),
        BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
    // With no nodes only the border is set; mainPanel keeps whatever it held, and paint checks it
    // for null.
    if (owner.nodeCount == 0) return;
    mainPanel = new NetAgentViewer$MainPanel(owner, owner.rows, owner.cols);
    mainPanel.setBackground(NetAgentViewer.backgroundColor);
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    layoutNodes();
  } // rebuildPanels

  public void layoutNodes()
  { mainPanel.setLayout(new GridLayout(0,owner.cols,0,0));
    nodePanels = new NetAgentViewer$NodePanel[owner.rows][owner.cols]  ;
    nodeValues = new double[owner.rows*owner.cols];
    int i = 0;
  // Panels are created in node order, left to right and top to bottom, stopping at nodeCount,
  // which matches getPosition; with 7 nodes and 3 columns the last row gets one panel and its
  // other two cells stay null.
  loop:
    for (int row = 0; row < owner.rows; row++)
    { for (int col = 0; col < owner.cols; col++)
      { if ( i < owner.nodeCount)
        { nodeValues[i] = 0;
          nodePanels[row][col] =
                   new NetAgentViewer$NodePanel(owner,i, (Node) owner.nodes.get(i));
             nodePanels[row][col].setPreferredSize(
                      new Dimension(owner.colWidth,
                                    owner.rowHeight));
          mainPanel.add(nodePanels[row][col]);
          i++;
        } // if
        else break loop;
      } // for cols
    } // for rows
    // Runs only after every panel exists, since each connection looks up both of its end panels.
    mainPanel.buildConnections(nodePanels);
    refreshValues();
    refreshAgents();
    validate();
  } // layoutNodes

  public void refreshAgents()
  { int n = owner.getSpotCount();
     // Fast path: nothing was added or removed and the count is unchanged, so only the snapshot is
     // recopied.
     if (!recordsDirty && n == agentRecords.size() )
     { updateRecordArray();
       return;
     } // if
    recordPool.clear();
    // While isConstant is true and the count is unchanged, the existing records are kept and
    // re-placed on their nodes; otherwise every record is rebuilt from index 0.
    if ( owner.isConstant() && agentRecords.size() == n)
       for (Iterator i = agentRecords.values().iterator();
                   i.hasNext(); )
          owner.getAgentView().placeAgent((NetAgentViewer$AgentRec) i.next());
    else
    { agentRecords.clear();
      NetAgentViewer$AgentRec spot;
      int agentIndex;
        for (int i = 0; i < n; i++)
      { spot = null;
        // Cycles through palette slots 1 to length-1, skipping slot 0; with 8 colors agents 0, 6
        // and 7 get slots 1, 7 and 1.
        agentIndex = i % (NetAgentViewer.agentPalette.length - 1) + 1;
        if ( recordPool.empty() )
                  spot = new NetAgentViewer$AgentRec(owner,i,agentIndex, NetAgentViewer.agentPalette[agentIndex], 0);
        else
        { spot = (NetAgentViewer$AgentRec) recordPool.pop();
                    // Rebuilt records start at node 0 until an agent update moves them.
                    spot.reset(i,agentIndex, NetAgentViewer.agentPalette[agentIndex], 0);
               }
        agentRecords.put(Integer.valueOf(i),spot);
        owner.getAgentView().placeAgent(spot);
      } // for
    } // else
      updateRecordArray();
      recordsDirty = false;
    validate();
    repaint();
  } // refreshAgents

  public void setAgentNode( int agentIndex, int nodeIndex)
  { NetAgentViewer$AgentRec spot = (NetAgentViewer$AgentRec) agentRecords.get(agentIndex);
    if (spot == null) return;
    // moveAgent takes the record off its old node panel and puts it on the new one.
    owner.getAgentView().moveAgent(nodeIndex,spot);
    repaint();
  } // setAgentNode

  public void setAgentValue(int agentIndex, Double value, int field)
  { NetAgentViewer$AgentRec spot = (NetAgentViewer$AgentRec) agentRecords.get(agentIndex);
    if ( spot == null) return;
    spot.setValueOrSize(value,field);
    repaint();
  } // setAgentValue

  /**
   * Uses the current record count as the new id; with ids 0 to n-1 that is the next free one, but
   * with keys {0, 2} the count is 2 and the existing record 2 is returned.
   */
  public NetAgentViewer$AgentRec newAgentRecord()
  { return findOrCreateRecord(Integer.valueOf(agentRecords.size()));
  }
  /**
   * The value index is agent % length: agent 9 with 8 colors gives 1.
   */
  public NetAgentViewer$AgentRec findOrCreateRecord(Integer agent)
  { return findOrCreateAgent(agent,
           0,agent.intValue() % owner.agentColors.length,
           10);
  } // findOrCreateRecord

  public NetAgentViewer$AgentRec findOrCreateAgent(Integer agent, int nodeIndex, int valueIndex, int size)
  { if (agentRecords.keySet().contains(agent))
      return (NetAgentViewer$AgentRec) agentRecords.get(agent);
    recordsDirty = true;
    NetAgentViewer$AgentRec spot = null;
    if ( recordPool.empty())
          spot = new NetAgentViewer$AgentRec(owner,agent.intValue(),valueIndex,NetAgentViewer.agentPalette[valueIndex],nodeIndex);
    else
    { spot = (NetAgentViewer$AgentRec) recordPool.pop();
           spot.reset(agent.intValue(),valueIndex, NetAgentViewer.agentPalette[valueIndex], nodeIndex);
         }
    // The put and the snapshot copy happen under the same lock, so the snapshot taken here
    // includes the new record.
    synchronized(agentRecords)
    { agentRecords.put(agent,spot);
         updateRecordArray();
    } // synchronized
      return spot;

  } // findOrCreateAgent

  public void removeAgent(Integer agent)
  { recordsDirty = true;
      synchronized(agentRecords)
      { NetAgentViewer$AgentRec rec = (NetAgentViewer$AgentRec) agentRecords.remove(agent);
      if (rec!=null)
      { unplaceAgent(rec);
        // While isConstant is true removed records are dropped instead of pooled.
        if (!owner.isConstant())
          recordPool.push(rec);
      }
      updateRecordArray();
      }
  } // removeAgent

  public void rebuildSpotters()
  { Hashtable newAgents = new Hashtable();
    int i;
    for (int row = 0; row < owner.rows; row++)
    for (int col = 0; col < owner.cols; col++)
    if (nodePanels[row][col] != null) nodePanels[row][col].clearAgents();
    owner.spotters.clear();
    NetAgentViewer$AgentRec spot;
    AgentSpotter s;
    i = 0;
    Iterator spotIter = agentRecords.values().iterator();
    SourceIndex idx;
         while (spotIter.hasNext())
         { spot = (NetAgentViewer$AgentRec) spotIter.next();
           spot.agentId = i;
           newAgents.put(Integer.valueOf(i),spot);
           // value and size must be non-null here; the record constructor sets size to 10 and
           // reset takes value from agentValues.
           s = new AgentSpotter(spot.agentId, spot.nodeIndex, spot.value.doubleValue(), spot.size.doubleValue());
           owner.spotters.put( Integer.valueOf( i++), s);
           idx = owner.getPosition( Integer.valueOf( spot.nodeIndex));
           nodePanels[idx.getRow()][idx.getCol()].addAgent(spot);
         } // while
         agentRecords = newAgents;
     updateRecordArray();
     owner.aValueText = owner.buildValueString( false);
     owner.setProperty( "avalue", owner.aValueText);
  } // rebuildSpotters

   public synchronized void updateRecordArray()
   { recordSnapshot = (NetAgentViewer$AgentRec[]) agentRecords.values().
    toArray(new NetAgentViewer$AgentRec[0]);
   }

  public void placeAgent( NetAgentViewer$AgentRec rec)
  { SourceIndex position = owner.getPosition( Integer.valueOf( rec.nodeIndex));
    int row = position.getRow(), col = position.getCol();
    // Only positions inside the panel array are touched; the record itself is unchanged either
    // way.
    if (row < nodePanels.length && col < nodePanels[row].length)
    nodePanels[row][col].addAgent( rec);
  }

  public void unplaceAgent(NetAgentViewer$AgentRec spot)
  { SourceIndex spotloc = owner.getPosition(Integer.valueOf(spot.nodeIndex));
    int row =  spotloc.getRow(), col = spotloc.getCol();
    if (row < nodePanels.length && col < nodePanels[row].length)
      nodePanels[row][col].removeAgent(spot);

      }

  public synchronized void moveAgent(int newNodeIndex, NetAgentViewer$AgentRec spot)
  { SourceIndex spotloc = owner.getPosition(Integer.valueOf(spot.nodeIndex));
     int row = spotloc.getRow(), col = spotloc.getCol();
     if (row < nodePanels.length && col < nodePanels[row].length)
       nodePanels[row][col].removeAgent(spot);
       // The old position is looked up before nodeIndex changes, since the position is derived
       // from it.
       spotloc = owner.getPosition(Integer.valueOf(newNodeIndex));
     row = spotloc.getRow();
     col = spotloc.getCol();
     spot.nodeIndex = newNodeIndex;
     if (row < nodePanels.length && col < nodePanels[row].length)
       nodePanels[row][col].addAgent(spot);
  } // moveAgent

  @Override
  public void paint(Graphics g)
  { super.paint(g);
    if (mainPanel != null)
    { mainPanel.paintConnections(g);
    }
  }

  public void setNodeValue(int index, double value)
  { if (index < 0 || index >= nodeValues.length) return;
     nodeValues[index] = value;
        SourceIndex position = owner.getPosition(Integer.valueOf(index));
    int row = position.getRow(), col = position.getCol();
    // The tooltip shows the raw value, and NodePanel.setToolTipText keeps it for NodeMouse to show
    // on hover.
    nodePanels[row][col].setToolTipText(String.format("%f",
                                       value));
    nodePanels[row][col].setFillColor(colorFor(value));
    repaint();
  } // setNodeValue

  public Color colorFor(double val)
  { return owner.cellLegend.colorFor( val, owner.cellColors);
  }
  public void refreshValues()
  { for( int i = 0; i < owner.nodeCount; i++)
      setNodeValue(i,0.);
  } // refreshValues

  public void setNodeScale(int index, int sizeIndex)
  { SourceIndex position = owner.getPosition( Integer.valueOf(index));
    int row = position.getRow(), col = position.getCol();
    // setScaleForCount turns the value into a node scale between 0 and 2 from the node size range.
    nodePanels[row][col].setScaleForCount(sizeIndex);
  } // setNodeScale

}
