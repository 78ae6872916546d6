/*
 * Mouse handling for one node panel: the stored tooltip shows only while the pointer is inside the
 * node oval's bounds, and a right click asks the owner to notify a view updater for this cell.
 * Every move is also passed on to the parent main panel.
 */
package plugins;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class NetAgentViewer$NodePanel$NodeMouse extends MouseAdapter
     { final NetAgentViewer$NodePanel panel;
    public NetAgentViewer$NodePanel$NodeMouse(NetAgentViewer$NodePanel pnl)
    { super();
    panel = pnl;
    }

     @Override
     public void mouseEntered(MouseEvent me)
    { panel.showToolTip(null); }

     @Override
     public void mouseClicked(MouseEvent me)
    { if (me.getButton() == MouseEvent.BUTTON3)
        { panel.owner.notifyViewUpdater(panel.getGridRow(),panel.getGridCol());
    }
    }  // mouseClicked

    @Override
    public void mouseMoved(MouseEvent me)
    { int x = me.getX(), y = me.getY();
    if (x >= panel.getLeft() && x <= panel.getRight()
       && y >= panel.getTop() && y <= panel.getBottom())
    panel.showToolTip(panel.toolTip);
    else
    panel.showToolTip(null);
        // The event is shifted into parent coordinates for dispatch and shifted back afterward,
        // restoring it for any later listener.
        me.translatePoint(panel.getX(),panel.getY());
        panel.getParent().dispatchEvent(me);
        me.translatePoint(-panel.getX(),-panel.getY());
    } // mouseMoved

    } // class NodeMouse
