/*
 * Arrowhead icon, 8 by 16, that the agent pane rotates by each agent's heading.
 */
package plugins;

import java.awt.Graphics;
import java.awt.Polygon;

final class AgentViewerX$Iconery$3 extends AgentViewerX$Iconery {

    public static final int WIDTH = 8;

    public static final int HEIGHT = 16;

    public static final int TIP_Y = 12;


    AgentViewerX$Iconery$3(String name) {
        super(name);
    }

    public Polygon polygon(double scale) {
        int width = (int)(scale * WIDTH);
        int height = (int)(scale * HEIGHT);
        // The tip is at the top center, the base corners are at the bottom, and a notch sits at
        // 12/16 of the height. Scale 2 gives the points (8, 0), (16, 32), (8, 24) and (0, 32).
        return new Polygon(new int[]{width / 2, width, width / 2, 0}, new int[]{0, height, (int)(scale * TIP_Y), height}, 4);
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
        graphics.fillPolygon(this.polygon(scale));
    }

    /**
     * Rotatable, so the agent pane rotates it by the agent's heading.
     */
    @Override
    public boolean isRotatable() {
        return true;
    }
}
