package plugins.graphterm;

/**
 * LabelAnchor.java
 * Label offsets relative to the centered point position
 */

public enum LabelAnchor {
    /**
     * Pixel offsets from the point centre to the start of the first label line. Negative x puts
     * the label left of the point; negative y puts it above.
     */
    NW(-25,-10), NE(+8,-12), SW(-25,+10), SE(+5,+10);

    int offsetX, offsetY;

    private LabelAnchor(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
