/*
 * Geometry and painting of the hexagonal grid. buildMesh computes one hexagon shape and, for each
 * existing hex, the top-left corner of its bounding box, keyed by row and column. paintMesh fills
 * each hexagon with the view's color for its value, and findCell maps a mouse point back to a hex
 * by testing each hexagon in turn.
 */
package plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Iterator;

import nova.common.SourceIndex;

public class AgentViewerX$HexMesh {

    /**
     * Rows step down by half a cell height, and columns step across by three quarters of a cell
     * width.
     */
    public static double rowStep = 0.5D;

    public static double colStep = 0.75D;

    private Color lineColor = Color.black;

    public static final Color HIGHLIGHT = Color.red;

    private AgentViewerX$AgentViewerView view;

    private int cols;

    private int rows;

    private double cellW;

    private double cellH;

    private Polygon hexPoly;

    private Hashtable centers = new Hashtable();

    public AgentViewerX$HexMesh(AgentViewerX$AgentViewerView view,
                                double cellW,
                                double cellH,
                                int cols,
                                int rows) {
        this.view = view;
        this.cellW = cellW;
        this.cellH = cellH;
        this.cols = cols;
        this.rows = rows;
        this.buildMesh();
    }

    private void buildMesh() {
        int quarterW = (int)(this.cellW * 0.25D);
        int threeQuarterW = (int)(this.cellW * 0.75D);
        int halfH = (int)(this.cellH * 0.5D);
        // Flat-topped hexagon inside a cellW by cellH box, with its top and bottom edges running
        // from a quarter to three quarters of the width.
        this.hexPoly = new Polygon(new int[]{0, quarterW, threeQuarterW, (int) this.cellW, threeQuarterW, quarterW}, new int[]{halfH, 0, 0, halfH, (int) this.cellH, (int) this.cellH}, 6);

        // Even rows hold the even columns, odd rows the odd columns.
        for (int row = 0; row < this.rows; ++row) {
            // With 10-pixel cells and 8 columns, row 0 holds columns 0, 2, 4 and 6 at x 0, 15, 30
            // and 45, y 0. Row 1 holds columns 1, 3, 5 and 7 at x 7, 22, 37 and 52, y 5.
            int x = (int) (row % 2 == 0 ? 0.0D : this.cellW * colStep);
            int y = (int) Math.ceil(row * this.cellH * rowStep);
            int count = row % 2 == 0 ? (int) Math.ceil(this.cols / 2.0D) : this.cols / 2;

            for (int j = 0; j < count; ++j) {
                int dx = x + (int) (2 * j * this.cellW * colStep);
                int col = row % 2 == 0 ? 2 * j : 2 * j + 1;
                this.centers.put(new SourceIndex(row, col), new Point2D.Double(dx, y));
            }
        }

    }

    public Point2D getCenter(int row, int col) {
        return (Point2D) this.centers.get(new SourceIndex(row, col));
    }

    public void paintMesh(Graphics graphics) {
        Iterator iterator = this.centers.keySet().iterator();

        while (iterator.hasNext()) {
            SourceIndex key = (SourceIndex) iterator.next();
            Point2D center = (Point2D) this.centers.get(key);
            this.drawCell(key.getRow(), key.getCol(), (int) center.getX(), (int) center.getY(), graphics);
        }

    }

    private void drawCell(int row, int col, int dx, int dy, Graphics graphics) {
        Color savedColor = graphics.getColor();
        // The cell value is truncated to an int before the color lookup.
        Color fillColor = this.view.colorFor((int) this.view.cellValues[row][col]);
        graphics.translate(dx, dy);
        graphics.setColor(fillColor);
        graphics.fillPolygon(this.hexPoly);
        graphics.setColor(this.lineColor);
        graphics.drawPolygon(this.hexPoly);
        graphics.translate(-dx, -dy);
        graphics.setColor(savedColor);
    }

    public SourceIndex findCell(int eventX, int eventY) {
        Iterator iterator = this.centers.keySet().iterator();

        while (iterator.hasNext()) {
            SourceIndex key = (SourceIndex) iterator.next();
            Point2D center = (Point2D) this.centers.get(key);
            Point2D.Double relative = new Point2D.Double(eventX - center.getX(), eventY - center.getY());
            // The point is made relative to the corner because the shared polygon sits at the
            // origin. The first hexagon containing it wins, and a point in none gives null.
            if (this.hexPoly.contains(relative)) {
                return key;
            }
        }

        return null;
    }
}
