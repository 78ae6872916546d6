/*
 * One grid cell holding a node: paints an oval centered in the cell in the node-value color and,
 * when agents sit on the node, an inner disk in their averaged color. In population mode the disk
 * grows with the agent count, the oval widens to enclose it, and more than one agent also shows
 * the count. The agents set is kept current by the view's place, move and remove calls, and the
 * geometry methods (center, edges, arrow offsets) feed NetConnection's path and arrow placement.
 */
package plugins;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JPanel;

import nova.common.SourceIndex;
import nova.script.host.Node;

public class NetAgentViewer$NodePanel extends JPanel
  { public double scale = 1.;
    public int index;
  private Color fillColor;
    /**
     * The node oval is 0.4 of the cell times scale; a 60-pixel cell at scale 1 gives 24 pixels.
     */
    private double baseSize = .4;
    /**
     * 1 - sin(45°), about 0.293.
     */
    private double sizeFactor = 1 - Math.sin(.25*Math.PI);
  /**
   * Last tooltip set through setToolTipText; showToolTip changes what is shown without touching
   * it.
   */
  String toolTip = "";
    private SourceIndex gridPosition;
    public Node node;
    public HashSet agents = new HashSet();
    final NetAgentViewer owner;
    public NetAgentViewer$NodePanel( final NetAgentViewer o, int index,
                      Node node)
  { super(true);
     owner = o;
       this.setOpaque(false);
       this.index = index;
       this.node = node;
       this.gridPosition
          = owner.getPosition(Integer.valueOf(index));
       // The static metrics are filled by the first panel built and shared by all.
       if ( NetAgentViewer.fontMetrics == null)
       NetAgentViewer.fontMetrics = this.getFontMetrics(NetAgentViewer.labelFont);
       NetAgentViewer$NodePanel$NodeMouse mouse;
       this.addMouseListener(mouse = new NetAgentViewer$NodePanel$NodeMouse(this));
       this.addMouseMotionListener(mouse);
   } // NodePanel

     @Override
     public void paintComponent(Graphics g)
     { Color saveColor = g.getColor();
       final int INSET = 5 ;
       int xpos = getLeft();
       int ypos =  getTop();
       int w = getNodeWidth();
       int h = getNodeHeight();
       int agentWidth = 0;
       // sizeFor gives 10 + n / agentSizeHi * 20 and the disk is at least 10 wide; 5 agents with
       // agentSizeHi 100 give 11. The oval is then widened to the disk plus an INSET margin on
       // each side.
       if ( owner.populationMode)
       { int n = agents.size();
         if ( n > 0)
         { agentWidth =
            Math.max((int)sizeFor(Double.valueOf(n)),10 );
           int diskX = insetX(agentWidth)-INSET,
                 diskY = insetY(agentWidth)-INSET;
           xpos = Math.min(xpos,diskX);
           ypos = Math.min(ypos,diskY);
           w = Math.max(w,agentWidth + 2 * INSET);
           h = Math.max(h,agentWidth + 2 * INSET);
         }
       }
       g.setColor(fillColor);
       g.fillOval(xpos, ypos,w, h);
         int sz = agents.size();
         if ( sz > 0)
         { Color c = blendColor(agents);
         g.setColor(c) ;
         if (!owner.populationMode)
           g.fillOval(xpos+INSET,ypos+INSET,
          w-2*INSET,h-2*INSET);
         else
         { g.fillOval(insetX(agentWidth),insetY(agentWidth),
             agentWidth,agentWidth);
           if ( sz > 1)
           { Color tc = new Color((128 + c.getRed()) % 255,
 								  (128 + c.getGreen()) % 255,
								  (128 + c.getBlue()) % 255 );
             g.setColor(tc);
             String ag = Integer.toString(sz);
             int aw = NetAgentViewer.fontMetrics.stringWidth(ag);
             Font saveFont = g.getFont();
             g.setFont(NetAgentViewer.labelFont);
             // Centered horizontally in the cell with the baseline 4 pixels below its middle.
             g.drawString(ag,
                          (owner.colWidth - aw)/2,
             owner.rowHeight/2 + 4);
             g.setFont(saveFont);
           } // if agents drawn
         } // else...
       } // if sz > 0
      g.setColor(saveColor);
     } // paintComponent

    private synchronized Color blendColor(HashSet substrate)
        { NetAgentViewer$AgentRec spot;
       int r = 0, g = 0, b = 0;
       Color c;
       for (Iterator i = substrate.iterator(); i.hasNext(); )
       { spot = (NetAgentViewer$AgentRec) i.next();
           // Averages the channels of all agents, taking the color from the value table when
           // agentColorAssigned is set and the record has a value; red and green together give
           // (127, 127, 0). Called only with a non-empty set.
           c =owner.agentColorAssigned && spot.value != null ?
            colorForValue(spot.value.doubleValue()) : spot.color;
         r += c.getRed();
         g += c.getGreen();
         b += c.getBlue();
       }
       int s = substrate.size();
       return new Color(r/s,g/s,b/s);
     } // blendColor
    private Color colorForValue( double value)
    { // first look in the table...
      // An exact match is used first; otherwise the largest table value not above it, or the
      // smallest one when the value is below all. With values 0 to 7, 3.5 stops at i = 4 and gives
      // the color of 3, and -1 gives the color of 0.
      if (owner.colorMap.containsKey( value))
        return (Color)owner.colorMap.
            get(value);
      int i = 0;
    loop:
      while ( i < owner.sortedValues.length)
      { if ( value < owner.sortedValues[i])
        break loop;
         i++;
      }
      Double acceptableKey = i == 0   ?
               owner.sortedValues[0] :
               owner.sortedValues[i-1];
      Color result = ( Color)
      owner.colorMap.get( acceptableKey);
      return result;
    } // colorForValue



    @Override
    public void setToolTipText(String newToolTip)
    { toolTip = newToolTip;
      // Kept in toolTip as well, so the hover logic can show it again after showToolTip(null).
      super.setToolTipText(newToolTip);
    } // setToolTipText

    // shows a tooltip without replacing the stored one
    void showToolTip(String text)
    { super.setToolTipText(text);
    } // showToolTip

    public synchronized void addAgent(final NetAgentViewer$AgentRec spot)
    { agents.add(spot);
    } // addAgent

    public synchronized void removeAgent(final NetAgentViewer$AgentRec spot)
    { agents.remove(spot);
    } // removeAgent
    public void clearAgents()
    { agents.clear();
    }

    public int getGridCol()
    { return gridPosition.getCol();
    }

    public int getGridRow()
    { return gridPosition.getRow();
    }

    // pixel center of the cell as (y, x)
    public SourceIndex getCenter()
    { int row = gridPosition.getRow(), col = gridPosition.getCol();
      // Cell center in pixels plus the 10-pixel border; row 1, column 2 with 60-pixel cells gives
      // (100, 160).
      return new SourceIndex(10 + row * owner.rowHeight
                        + owner.rowHeight/2,
                        10 + col * owner.colWidth
                        + owner.colWidth/2);
    }

    public Rectangle2D getCellBounds()
    { return new Rectangle2D.Float(
        10 + gridPosition.getCol()*owner.colWidth,
        10 + gridPosition.getRow()*owner.rowHeight,
        owner.colWidth,owner.rowHeight);
    }

    public double getConnectOutValue( int portIndex)
    { return node.getConnectOut(portIndex);
    }

    public int getNodeWidth()
    { return (int)(baseSize * scale * owner.colWidth); }

    public int getNodeHeight()
    { return (int)(baseSize * scale * owner.rowHeight); }

    /**
     * The node edges in panel coordinates, centered in the cell; a 24-pixel node in a 60-pixel
     * cell spans 18 to 42.
     */
    public int getLeft()
    { return (owner.colWidth - getNodeWidth())/2; }

    public int getBottom() {
        return (owner.rowHeight + getNodeHeight())/2; }

    public int getRight() {
        return (owner.colWidth + getNodeWidth())/2; }

    public int getTop() {
        return (owner.rowHeight - getNodeHeight())/2; }

    public int insetX( int w) { return (owner.colWidth - w)/2; }
    public int insetBottom( int h) { return (owner.rowHeight + h)/2; }
    public int insetRight( int w) { return (owner.colWidth + w)/2; }
    public int insetY( int h) { return (owner.rowHeight - h)/2; }

    public int labelOffsetX()
    { return (int)(sizeFactor * getNodeWidth())/2;
    }

    public int labelOffsetY()
    { return (int)(sizeFactor * getNodeHeight())/2;
    }

    /**
     * Half the node plus 8 pixels, so routed paths turn clear of the node.
     */
    public int arrowOffsetX()
    { return getNodeWidth()/2 + 8;
    }

    public int arrowOffsetY()
    { return getNodeHeight()/2 + NetAgentViewer$NetConnection.ARROW_WIDTH;
    }

    public void setFillColor(Color color) { fillColor = color; }
    public void setScaleForCount( int value)
    { scale = ratioFor( Double.valueOf( value));
    } // setScaleForCount

    private double sizeFor( Double count)
    { return 10. + count.doubleValue() / owner.agentSizeHi * 20.;
    } // sizeFor
	private double ratioFor( Double value)
    {
	// Maps nodeSizeLo to 0.5 and nodeSizeLo + range to 2.0, then clamps to [0, 2]: with 0 and 100,
	// a value of 50 gives 1.25 and -50 gives 0.
	double r =  .5 + (1.5 * (value.doubleValue() - owner.nodeSizeLo ) /  owner.nodeSizeRange);

	return Math.max( 0, Math.min(  2.,  r ));
     }

  } // class NodePanel
