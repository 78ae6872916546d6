package plugins;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * One square cell. Its background color is the cell color, and it may carry a tile of the
 * background image.
 */
public class AgentViewerX$ImagePanel extends JPanel {

    private BufferedImage tile = null;

    private Double scale = 1.0D;

    public AgentViewerX$AgentRec agentRec = null;

    final AgentViewerX owner;

    public AgentViewerX$ImagePanel(AgentViewerX owner) {
        super(true);
        this.owner = owner;
    }

    /**
     * Note the order: y before x. The tile is cut only when it fits inside the image; otherwise
     * the previous tile is kept.
     */
    public void setTile(BufferedImage image, int y, int x, int height, int width) {
        this.scale = 1.0D;
        if (x + width <= image.getWidth()) {
            if (y + height <= image.getHeight()) {
                this.tile = image.getSubimage(x, y, width, height);
            }
        }

    }

    public void clearImage() {
        this.tile = null;
    }

    public void setScale(Double value) {
        // Value above the low end over the cell color range: with low 0 and high 100, a value of 25
        // gives 0.25. A single color or an empty range gives 1.
        double range = this.owner.cellColorHigh - this.owner.cellColorLow;
        if (this.owner.numCellColors != 1 && range != 0.0D) {
            this.scale = (value.doubleValue() - this.owner.cellColorLow) / range;
        } else {
            this.scale = 1.0D;
        }

    }

    /** Draws the background tile, then the cell color over it with an opacity that falls as the value rises. */
    @Override
    public void paintComponent(Graphics graphics) {
        // Opacity is 1 minus the scale: 25 of 100 paints the color at 0.75, values at or past
        // the range leave the tile bare, and values below it paint the color whole. SRC_ATOP
        // keeps the color on the tile's own pixels.
        if (this.tile == null) {
            super.paintComponent(graphics);
        } else {
            Graphics2D graphics2D = (Graphics2D) graphics;
            graphics2D.drawImage(this.tile, 0, 0, null);
            AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1.0F - Math.max(Math.min(this.scale.floatValue(), 1.0F), 0.0F));
            Composite savedComposite = graphics2D.getComposite();
            graphics2D.setComposite(composite);
            Color savedColor = graphics.getColor();
            graphics.setColor(this.getBackground());
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(savedColor);
            graphics2D.setComposite(savedComposite);
        }

    }
}
