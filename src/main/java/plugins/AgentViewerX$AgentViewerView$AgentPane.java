/*
 * Transparent top layer that draws every agent over the cells on each paint. For each record it
 * picks a color, interpolated from the owner's value-to-color table when agent colors are
 * assigned, and a scale from the agent's size when sizing is on. It then maps the stored pixel
 * position to a hex or a cell center. The agent is drawn as a ball, as a loaded or pre-rendered
 * image, or as the icon's own shape, rotated by its heading when the icon allows it.
 */
package plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class AgentViewerX$AgentViewerView$AgentPane extends JPanel {

    private static final double HALF_PI = Math.PI / 2;

    final AgentViewerX$AgentViewerView view;

    public AgentViewerX$AgentViewerView$AgentPane(AgentViewerX$AgentViewerView view) {
        super(true);
        this.view = view;
    }

    private double scaleSize(Double size) {
        // Maps a size to an icon scale: 5 + 45 × (size − agentSizeLo) / agentSizeRange, capped at
        // 50, then divided by 10. With low 0 and high 100, size 50 gives 27.5 and so 2.75, size
        // 100 gives 5, and size 0 gives 0.5. Only the upper end is capped.
        return Math.min(AgentViewerX.SCALE_MAX, AgentViewerX.SCALE_BASE + AgentViewerX.SCALE_RANGE * (size.doubleValue() - this.view.owner.agentSizeLo) / this.view.owner.agentSizeRange) / 10.0D;
    }

    /** Interpolates an agent color between the two nearest configured values. */
    private Color colorFor(double value) {
        // An exact table value returns its color, and a value outside the sorted range takes the
        // nearest end color; sortedValues must not be empty.
        if (this.view.owner.colorTable.containsKey(Double.valueOf(value))) {
            return (Color)this.view.owner.colorTable.get(Double.valueOf(value));
        } else if (value <= this.view.owner.sortedValues[0].doubleValue()) {
            return (Color)this.view.owner.colorTable.get(this.view.owner.sortedValues[0]);
        } else {
            int length = this.view.owner.sortedValues.length;
            if (value >= this.view.owner.sortedValues[length - 1].doubleValue()) {
                return (Color)this.view.owner.colorTable.get(this.view.owner.sortedValues[length - 1]);
            } else {
                int index;
                // Stops at the first sorted value above the input, so the input lies between the
                // entries at index − 1 and index.
                for (index = 0; index < length && !(value < this.view.owner.sortedValues[index].doubleValue()); ++index) {
                }

                if (index >= length) {
                    return (Color)this.view.owner.colorTable.get(this.view.owner.sortedValues[length - 1]);
                } else {
                    Double low = index == 0 ? this.view.owner.sortedValues[0] : this.view.owner.sortedValues[index - 1];
                    Double high = this.view.owner.sortedValues[index];

                    if (low == high) {
                        return (Color)this.view.owner.colorTable.get(low);
                    } else {
                        Color lowColor = (Color)this.view.owner.colorTable.get(low);
                        Color highColor = (Color)this.view.owner.colorTable.get(high);
                        // Linear blend of each channel: with the default table, 0.5 lies halfway
                        // between 0 (green) and 1 (red), so the fraction is 0.5 and the color is
                        // (128, 128, 0) after 127.5 is rounded.
                        double fraction = (value - low.doubleValue()) / (high.doubleValue() - low.doubleValue());
                        double complement = 1.0D - fraction;
                        int red = (int)Math.round(complement * lowColor.getRed() + fraction * highColor.getRed());
                        int green = (int)Math.round(complement * lowColor.getGreen() + fraction * highColor.getGreen());
                        int blue = (int)Math.round(complement * lowColor.getBlue() + fraction * highColor.getBlue());
                        return new Color(red, green, blue);
                    }
                }
            }
        }
    }

    @Override
    public void paint(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D)graphics;
        super.paint(graphics);

        for (int index = 0; index < this.view.agentArray.length; ++index) {
            AgentViewerX$AgentRec rec = this.view.agentArray[index];
            // Without assigned colors or a value, the record's own color is used; without sizing,
            // the scale is 1.
            Color color = this.view.owner.agentColorAssigned && rec.value != null ? this.colorFor(rec.value.doubleValue()) : rec.color;
            double scale = this.view.owner.agentSizing && rec.size != null ? this.scaleSize(rec.size) : 1.0D;

            int agentX = rec.x;
            int agentY = rec.y;
            if (this.view.owner.hexagonal) {
                // The pixel position is turned back into a row and column by integer division. A
                // hex whose row and column differ in parity has no center, and its agent is
                // skipped. The mesh stores each hex's bounding-box corner, so the half-cell
                // offsets move the agent to the middle.
                Point2D center = this.view.hexMesh.getCenter(rec.y / this.view.owner.rowHeight, rec.x / this.view.owner.colWidth);
                if (center == null) {
                    continue;
                }

                agentX = (int)center.getX() + this.view.owner.colOffset;
                agentY = (int)center.getY() + this.view.owner.rowOffset;
            } else if (this.view.owner.discrete) {
                agentX += this.view.owner.colOffset;
                agentY += this.view.owner.rowOffset;
            }

            if (color == null) {
                color = rec.color;
            }

            // The Ball icon without a loaded agent image is drawn directly as a circle of diameter
            // 10 × scale, centered on the agent.
            if (this.view.owner.agentImage == null && this.view.owner.agentIcon.name.equals("Ball")) {
                graphics.setColor(color);
                graphics.fillOval(agentX - (int)(scale * 10.0D / 2.0D), agentY - (int)(scale * 10.0D / 2.0D), (int)Math.floor(scale * 10.0D), (int)Math.floor(scale * 10.0D));
            } else {
                // A loaded agent image takes precedence; otherwise the image pre-rendered for this
                // color is looked up. An interpolated color that matches none of the pre-rendered
                // keys gives null, so the icon's shape is drawn instead.
                BufferedImage image = this.view.owner.agentImage == null ? (BufferedImage)this.view.iconImages.get(color) : this.view.owner.agentImage;

                // Icons that are not rotatable are drawn as a scaled image without heading; the scale
                // is undone by its reciprocal, so it must not be 0.
                if (!this.view.rotateIcons && image != null) {
                    int imageX = agentX - image.getWidth() / 2;
                    int imageY = agentY - image.getHeight() / 2;
                    graphics2D.translate(imageX, imageY);
                    graphics2D.scale(scale, scale);
                    graphics2D.drawImage(image, 0, 0, null);
                    graphics2D.scale(1.0D / scale, 1.0D / scale);
                    graphics2D.translate(-imageX, -imageY);
                } else {
                    Double heading = rec.heading;
                    // Rotatable icons with a heading are rotated about the icon's center.
                    if (heading != null && this.view.rotateIcons) {
                        AffineTransform transform = new AffineTransform();
                        transform.translate(this.view.iconWidth / 2, this.view.iconHeight / 2);
                        // The added quarter turn makes an icon drawn pointing up, as the arrowhead
                        // is, point along +x at heading 0, because positive angles turn clockwise
                        // on screen.
                        transform.rotate(heading.doubleValue() + HALF_PI);
                        transform.translate(-this.view.iconWidth / 2, -this.view.iconHeight / 2);
                        if (!this.view.owner.agentSizing && image != null) {
                            int imageX = agentX - image.getWidth() / 2;
                            int imageY = agentY - image.getHeight() / 2;
                            graphics2D.translate(imageX, imageY);
                            graphics2D.drawImage(image, transform, null);
                            graphics2D.translate(-imageX, -imageY);
                        } else {
                            // With sizing on or no image, the scaled icon shape is drawn under the
                            // rotation. The transform is then inverted to undo it, and the
                            // translation is undone in finally even when inversion fails.
                            graphics2D.translate(agentX - (int)(scale * this.view.owner.agentIcon.getWidth() / 2.0D), agentY - (int)(scale * this.view.owner.agentIcon.getHeight() / 2.0D));
                            graphics.setColor(color);
                            graphics2D.transform(transform);
                            this.view.owner.agentIcon.draw(graphics, scale);

                            try {
                                transform.invert();
                                graphics2D.transform(transform);
                            } catch (NoninvertibleTransformException e) {
                            } finally {
                                graphics2D.translate(-(agentX - (int)(scale * this.view.owner.agentIcon.getWidth() / 2.0D)), -(agentY - (int)(scale * this.view.owner.agentIcon.getHeight() / 2.0D)));
                            }
                        }
                    } else if (!this.view.owner.agentSizing && image != null) {
                        graphics.drawImage(image, agentX - image.getWidth() / 2, agentY - image.getHeight() / 2, null);
                    } else {
                        // Unrotated shape drawing, used when there is no usable image or sizing is
                        // on; the Graphics origin moves to the scaled icon's corner and is moved
                        // back afterwards.
                        graphics.setColor(color);
                        int iconX = agentX - (int)(scale * this.view.owner.agentIcon.getWidth() / 2.0D);
                        int iconY = agentY - (int)(scale * this.view.owner.agentIcon.getHeight() / 2.0D);
                        graphics2D.translate(iconX, iconY);
                        this.view.owner.agentIcon.draw(graphics, scale);
                        graphics2D.translate(-iconX, -iconY);
                    }
                }
            }
        }

    }
}
