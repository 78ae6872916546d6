/*
 * Eight sides of a target oval, each giving where a connection label sits relative to the arrow
 * tip.
 */
package plugins;

import java.awt.Point;

public enum NetViewer$NetConnection$Flag {
		N (-1, 10,  3), 
		NE(0, 15, 20), 
		E (0, 15, 30), 
		SE(0, 20, 17), 
		S (-1, 10, 30), 
		SW(-1, -1, 20), 
		W (-1,  3,  8), 
		NW(0, 5, 0);
		
		int xScale;
		int xOffset;
		int yOffset;

		private NetViewer$NetConnection$Flag(int xScale, int xOffset, int yOffset) {
			this.xScale = xScale;
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		/**
		 * x is xScale times the text width plus xOffset, and y is yOffset; W with a 30 px label
		 * gives (-27, 8).
		 */
		Point toPoint(int textWidth) {
			return new Point(this.xScale * textWidth + this.xOffset, this.yOffset);
		}
	}
