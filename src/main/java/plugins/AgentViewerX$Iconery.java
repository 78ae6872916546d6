/*
 * Base for agent icons: each one draws its shape at a scale from the Graphics origin and reports
 * its unscaled size. icons holds one shared instance of each kind, found by name when settings
 * load. Shapes are not rotatable unless a subclass says so.
 */
package plugins;

import java.awt.Graphics;

public abstract class AgentViewerX$Iconery {

    String name;

    public static AgentViewerX$Iconery[] icons = {new AgentViewerX$Iconery$1("Ball"),
            new AgentViewerX$Iconery$2("Stick Figure"), new AgentViewerX$Iconery$3("Arrowhead"),
            new AgentViewerX$Iconery$4("Ant")};

    abstract public int getWidth();

    abstract public int getHeight();

    abstract public void draw(Graphics paintSurface, double scale);

    public boolean isRotatable() {
        return false;
    }

    public AgentViewerX$Iconery(String initName) {
        this.name = initName;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
