/*
 * Shows a GraphTerm document as a bordered panel of tabs, one tab per curve editor in the
 * document's functions array. The constructor registers the view for the "name" attribute and
 * builds the tabs once. refreshTabs rebuilds them, or leaves the tab pane out entirely in maximize
 * mode.
 */
package plugins;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

public class GraphTerm$GraphTermView extends DocView implements PropertyChangeListener {
  JTabbedPane tabs = new JTabbedPane();
  
  final GraphTerm term;
  public GraphTerm$GraphTermView(GraphTerm term, ViewContext context) {
      super(context);
      this.term = term;
    setBorder( BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(10, 10, 10, 10)) );

    term.addAttributeListener("name", this);
    
    add(tabs);

    refreshTabs();
  }
  
  public void propertyChange(PropertyChangeEvent evt) { }
  
  public void refreshTabs() {
    // Removing the pane first stops it being added twice, and leaves it out when the mode check
    // returns early.
    remove(tabs);
    if (term.mode==GraphTerm.MODE_MAXIMIZE) return;
    
    add(tabs);
    tabs.removeAll();
    for (int i = 0; i<term.functionCount; i++) {
      tabs.addTab(term.functions[i].getName(), term.functions[i]);
    }
    validate();
    repaint();
  }
}
