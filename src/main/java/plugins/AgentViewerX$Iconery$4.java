/*
 * Ant icon, 6 by 14: three filled circles stacked from top to bottom, rotated by heading.
 */
package plugins;

import java.awt.Graphics;

final class AgentViewerX$Iconery$4 extends AgentViewerX$Iconery {

    public static final int WIDTH = 6;

    public static final int HEIGHT = 14;

    public static final int HEAD_SIZE = 4;

    public static final int BODY_OFFSET = 6;

    public static final int LEG_Y = 8;


    AgentViewerX$Iconery$4(String name) {
        super(name);
    }

   @Override
   public int getWidth() {
      return WIDTH;
   }

   @Override
   public int getHeight() {
      return HEIGHT;
   }

   @Override
   public void draw(Graphics graphics, double scale) {
      graphics.fillOval(0, 0, (int)(scale * WIDTH), (int)(scale * WIDTH));
      // Only the sizes scale; the middle circle stays at (1, 5) and the last one's x stays at 0,
      // so at scale 1 the circles start at y 0, 5 and 8.
      graphics.fillOval(1, BODY_OFFSET - 1, (int)(scale * HEAD_SIZE), (int)(scale * HEAD_SIZE));
      graphics.fillOval(0, (int)(scale * LEG_Y), (int)(scale * WIDTH), (int)(scale * WIDTH));
   }

   /**
    * Rotatable, so the agent pane rotates it by the agent's heading.
    */
   @Override
   public boolean isRotatable() {
      return true;
   }
}
