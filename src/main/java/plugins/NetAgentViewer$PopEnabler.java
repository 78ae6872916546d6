/*
 * Listener on the dialog's population checkbox: checking it forces agent sizing on, and the node
 * sizing box and both node fields are enabled only while it is unchecked. The dialog fills these
 * fields before adding the listener.
 */
package plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class NetAgentViewer$PopEnabler implements ActionListener
   { JCheckBox agentSizingBox ;
     JCheckBox nodeSizingBox ;
     JCheckBox populationBox ;
     JTextField nodeSmallField ;
     JTextField nodeLargeField ;
     final NetAgentViewer owner;
     NetAgentViewer$PopEnabler( NetAgentViewer o)
     { owner = o;
     }
     @Override
     public void actionPerformed(ActionEvent e)
     { boolean population =  populationBox.isSelected();
       if ( population)
          agentSizingBox.setSelected(population);
       nodeSizingBox.setEnabled( !population);
       nodeSmallField.setEnabled( !population);
       nodeLargeField.setEnabled( !population);
    } // actionPerformed
  } // PopEnabler
