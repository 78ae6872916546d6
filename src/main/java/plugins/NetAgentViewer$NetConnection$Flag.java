/*
 * Eight compass sides with label placement: offsetPoint returns (spanX*dirX + offsetX, offsetY),
 * so dirX -1 shifts left by the label width; W with width 40 gives (-37, 8).
 */
package plugins;

import java.awt.Point;

public enum NetAgentViewer$NetConnection$Flag
{ N(-1,10,3),
  NE(0,15,20),
  E(0,15,30),
  SE(0,20,17),
  S(-1,10,30),
  SW(-1,-1,20),
  W(-1,3,8),
  NW(0,5,0);
  NetAgentViewer$NetConnection$Flag( int dirX, int initX, int initY)
  { this.dirX = dirX;
    this.offsetX = initX;
    this.offsetY = initY;
  }
  int dirX;
  int offsetX;
  int offsetY;
  Point offsetPoint( int spanX)
  { return new Point( spanX * dirX + offsetX, offsetY);
  }
}
