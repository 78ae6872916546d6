/*
 * Builds and draws one directed connection between two node panels. The constructor computes the
 * path once: cells that touch, diagonals included, get a straight line plus a side from
 * DIRECTION_TABLE that also fixes the arrow angle, and farther cells get a five-segment
 * right-angled route entering the target from the left with angle 0. drawPath strokes the path and
 * fills an arrowhead at the target's edge. drawValueLabel writes the source node's out-value only
 * while highlighted, and updateHighlight sets that flag from isHit on each mouse move.
 */
package plugins;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.EnumMap;

import nova.common.SourceIndex;

public class NetAgentViewer$NetConnection
{
  public static final int ARROW_WIDTH  = 3;
  public static final int DEFAULT_STEP = 1;
  /**
   * A point at 45 degrees on an oval of width w lies w*sin(45°)/2, about 0.354w, from the center,
   * so diagonal arrows touch the node's edge.
   */
  public static final float DIAG_FACTOR =
               (float) Math.sin(0.25*Math.PI)/2;
  private NetAgentViewer owner;
  private NetAgentViewer$NodePanel from;
  private NetAgentViewer$NodePanel to;
    public static final Color CONNECTION_COLORS[] =
            {Color.black, Color.red};
  private Path2D.Float path = new Path2D.Float();
  /**
   * angle and endPoint stay null until computePath sets them; drawPath returns early while either
   * is null.
   */
  private Double angle = null;
  private Point2D.Float endPoint = null;
  private int highlight = 0;
  /**
   * Only adjacent connections change it, so routed connections keep W, whose offset and angle 0
   * fit an arrow entering from the left.
   */
  private NetAgentViewer$NetConnection$Flag direction = NetAgentViewer$NetConnection$Flag.W;
  private FontMetrics metrics;
  /**
   * Indexed [fromRow - toRow + 1][fromCol - toCol + 1] and names the side of the target the arrow
   * meets: from row 1 to row 0 in the same column gives [2][1], S, so the arrow ends at the
   * target's bottom edge.
   */
  private static NetAgentViewer$NetConnection$Flag[][] DIRECTION_TABLE =
    { {NetAgentViewer$NetConnection$Flag.NW, NetAgentViewer$NetConnection$Flag.N, NetAgentViewer$NetConnection$Flag.NE},
      { NetAgentViewer$NetConnection$Flag.W, null, NetAgentViewer$NetConnection$Flag.E},
      {NetAgentViewer$NetConnection$Flag.SW, NetAgentViewer$NetConnection$Flag.S, NetAgentViewer$NetConnection$Flag.SE} };
  /**
   * Rotation for the arrowhead, which points along +x: W stays at 0 and points right, N at π/2
   * points down on screen, E at π points left.
   */
  private static EnumMap ANGLES = new EnumMap(NetAgentViewer$NetConnection$Flag.class);
  static
  { ANGLES.put(NetAgentViewer$NetConnection$Flag.N,Double.valueOf(Math.PI/2));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.NE,Double.valueOf(3*Math.PI/4));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.E,Double.valueOf(Math.PI));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.SE,Double.valueOf(-3*Math.PI/4));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.S,Double.valueOf(-Math.PI/2));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.SW,Double.valueOf(-Math.PI/4));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.W,Double.valueOf(0.));
    ANGLES.put(NetAgentViewer$NetConnection$Flag.NW,Double.valueOf(Math.PI/4));
  } // arrow angle per direction
   public NetAgentViewer$NetConnection( final NetAgentViewer o, NetAgentViewer$NodePanel from,
                           NetAgentViewer$NodePanel to)
   {  owner = o;
      this.from = from;
      this. to =to;
      // Measured with the label font so drawValueLabel can place labels by their width.
      this.metrics = to.getFontMetrics(NetAgentViewer.labelFont);
      computePath();
   } // NetConnection constructor

     private void computePath()
     { SourceIndex f = from.getCenter();
       SourceIndex t = to.getCenter();
       // Grid cells for the adjacency test, pixel centers for the path; SourceIndex holds (row,
       // col), that is (y, x).
       int fromx = from.getGridCol(), fromy = from.getGridRow(),
             tox = to.getGridCol(), toy = to.getGridRow();
       int fromcol = f.getCol(), fromrow = f.getRow(), tocol = t.getCol(),
             torow = t.getRow();
       endPoint = new Point2D.Float(tocol,torow);
       if( Math.abs(fromx-tox) <= 1 && Math.abs(fromy-toy) <= 1)
       { path.moveTo(fromcol,fromrow);
         path.lineTo(tocol,torow);
         direction = DIRECTION_TABLE[fromy-toy+1][fromx-tox+1];
         angle = (Double)ANGLES.get(direction);
         return;
       } // direct line to node
       int fromOffset = from.arrowOffsetX(),
            toOffset = to.arrowOffsetX(),
            toVOffset = to.arrowOffsetY();
       // The vertical lanes shift by one step per grid row or column (fromy here, toy below), so
       // routes from different rows use different x positions instead of overlapping exactly.
       int corner1x = fromcol + fromOffset + DEFAULT_STEP * fromy;
       int corner2x = tocol - (toOffset + DEFAULT_STEP * toy);
       // The horizontal lane sits below the target center when the target is higher, above it when
       // lower, on the target row when both share a row and the source is to the left, and
       // otherwise by the parity of the source column. Example: source in row 2, target in row 0,
       // column 1, node height 24: toVOffset is 12 + 3 = 15, so corner2y = torow + 15 + 1.
       int corner2y = toy < fromy ? torow + toVOffset + DEFAULT_STEP * tox :
                       toy > fromy ? torow - toVOffset + DEFAULT_STEP * tox :
                       fromx < tox ? torow :
                       fromx % 2 == 0 ? torow + toVOffset + DEFAULT_STEP * tox : torow - toVOffset + DEFAULT_STEP * tox;
       // The route goes across to corner1x, up or down to the lane, across to corner2x, back to
       // the target row, then into the target center from the left.
       path.moveTo(fromcol,fromrow);
       path.lineTo(corner1x,fromrow);
       path.lineTo(corner1x,corner2y);
       path.lineTo(corner2x,corner2y);
       path.lineTo(corner2x,torow);
       path.lineTo(tocol,torow);
       angle = Double.valueOf(0.);
     } // computePath

     public Point2D.Float offsetFor(NetAgentViewer$NodePanel panel)
     { switch( direction)
       { case N: return new Point2D.Float(0,-panel.getNodeHeight()/2);
         case E: return new Point2D.Float(panel.getNodeWidth()/2,0);
         case S: return new Point2D.Float(0,panel.getNodeHeight()/2);
         case W: return new Point2D.Float(-panel.getNodeWidth()/2,0);
         case NE: return new Point2D.Float(panel.getNodeWidth() * DIAG_FACTOR,-panel.getNodeHeight() * DIAG_FACTOR);
         case NW: return new Point2D.Float(-panel.getNodeWidth() * DIAG_FACTOR,-panel.getNodeHeight() * DIAG_FACTOR);
         case SE: return new Point2D.Float(panel.getNodeWidth() * DIAG_FACTOR,panel.getNodeHeight() * DIAG_FACTOR);
         case SW: return new Point2D.Float(-panel.getNodeWidth() * DIAG_FACTOR,panel.getNodeHeight() * DIAG_FACTOR);
         default: break;
       }
       return null;
     } // offsetFor

    public void drawPath(Graphics2D g)
     { if ( endPoint == null || angle == null) return;
       Color saveColor = g.getColor() ;
       g.setColor(CONNECTION_COLORS[highlight]);
       g.draw(path);
       // The transform is moved to the edge point, rotated, and shifted back by the marker width
       // so the tip at (markerWidth, markerHeight/2) lands on the edge, then undone in exact
       // reverse order so later drawing on g is not displaced.
       Point2D.Float toOffset = offsetFor(to);
       g.translate(toOffset.x, toOffset.y);
       g.translate(endPoint.x,endPoint.y);
       g.rotate(angle.doubleValue());
       g.translate(-owner.markerWidth,-owner.markerHeight/2);
       g.fill(owner.arrowHead);
       g.translate(owner.markerWidth,owner.markerHeight/2);
       g.rotate(-angle.doubleValue());
       g.translate(-endPoint.x,-endPoint.y);
       g.translate(-toOffset.x, -toOffset.y);
       g.setColor(saveColor);
    } // drawPath

    public void drawValueLabel( Graphics2D g )
    {  if ( highlight == 0 || angle == null) return;
       Color saveColor = g.getColor();
       Font saveFont = g.getFont() ;
       g.setFont(NetAgentViewer.labelFont);
       g.setColor(Color.blue);
       Point2D.Float toOffset = offsetFor(to);
       g.translate(toOffset.x, toOffset.y);
       g.translate(endPoint.x,endPoint.y);
       // The out-value of the source node for the port keyed by the target node's index.
       Double value = from.getConnectOutValue(to.index);
       String labelStr = String.format("%1.3f",value);
       int len = metrics.stringWidth(labelStr)    ;
       // Places the label relative to the target edge point; sides with dirX -1 put it to the left
       // by its full width.
       Point p = direction.offsetPoint(len);

        g.drawString(labelStr,
                    p.x,
                    p.y);
       g.translate(-endPoint.x,-endPoint.y);
       g.translate(-toOffset.x, -toOffset.y);
       g.setFont(saveFont);
       g.setColor(saveColor);
    } // drawValueLabel

    public boolean isHit( final Point p)
         { Line2D.Float vertical = new Line2D.Float(p.x, p.y-3,p.x,p.y+3),
                   horizontal = new Line2D.Float(p.x-3,p.y,p.x+3,p.y);
       PathIterator i = path.getPathIterator(null);
       // The path has only straight segments, so flattening yields the same lines.
       i = new FlatteningPathIterator(i,3);
       float lastx = 0, lasty = 0;
       while (!i.isDone())
       { float coords[] = new float[6];
         Line2D.Float line = null;
         switch( i.currentSegment(coords))
         { case PathIterator.SEG_MOVETO:
              lastx = coords[0];
              lasty = coords[1];
              break;
           case PathIterator.SEG_LINETO:
             line = new Line2D.Float(lastx,lasty,
                           coords[0],coords[1]);
             lastx = coords[0];
             lasty = coords[1];
              if (line.intersectsLine(vertical)||line.intersectsLine(horizontal))
              return true;
              break;
           default:
              break;
         } // switch
       i.next();
           } // while i
       return false;
  }
 public void updateHighlight( Point p)
 { highlight = isHit(p) ? 1 : 0;
 }
} // NetConnection
