package plugins;

import java.awt.Graphics;

/**
 * Stick figure 8 by 16: a round head, then lines for arms, body and legs. Not rotatable, so it is
 * drawn as a scaled image without heading.
 */
final class AgentViewerX$Iconery$2 extends AgentViewerX$Iconery {

    public static final int WIDTH = 8;

    public static final int HEIGHT = 16;


    AgentViewerX$Iconery$2(String name) {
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
        int width = (int)(scale * WIDTH);
        int height = (int)(scale * HEIGHT);
        int mid = width / 2;
        int quart = width / 4;
        int threequart = width - width / 4;
        int neck = height - height / 4;
        graphics.fillOval(1, 0, width - 2, width - 2);
        graphics.drawLine(mid, width, width, neck);
        graphics.drawLine(mid, width, 0, neck);
        graphics.drawLine(mid, width - 2, mid, neck);
        graphics.drawLine(mid, neck, quart, height);
        graphics.drawLine(mid, neck, threequart, height);
    }

}
