/*
 * Fills the view with a single JTextArea inside a padded, lowered bevel border, and stores that
 * area in spy.textArea, where the Spy writes its shown values. Each build() replaces the area, and
 * later writes go to the new one.
 */
package plugins;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import nova.visual.view.ViewContext;

class SpyView extends nova.visual.view.DocView {

   final Spy spy;

   public SpyView(Spy spy, ViewContext context) {
      super(context);
      this.spy = spy;
      build();
   }

   public void build() {
      removeAll();
      setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createEmptyBorder(Spy.PADDING, Spy.PADDING, Spy.PADDING, Spy.PADDING),
         BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
      setLayout(new BorderLayout());
      spy.textArea = new JTextArea();
      spy.textArea.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      add(spy.textArea, BorderLayout.CENTER);
      validate();
      repaint();
   }
}
