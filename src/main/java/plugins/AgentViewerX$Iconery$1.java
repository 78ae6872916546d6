/*
 * Ball icon: a 10-pixel circle scaled by the factor and drawn from the origin, so the caller
 * places its top-left corner.
 */
package plugins;

import java.awt.Graphics;

final class AgentViewerX$Iconery$1 extends AgentViewerX$Iconery {

   public static final int SIZE = 10;


    AgentViewerX$Iconery$1(String name) {
        super(name);
    }

   @Override
   public int getHeight() {
      return SIZE;
   }

   @Override
   public int getWidth() {
      return SIZE;
   }

   @Override
   public void draw(Graphics graphics, double scale) {
      graphics.fillOval(0, 0, (int)(scale * SIZE), (int)(scale * SIZE));
   }
}
