// Stand-in for the host: the kinds of item.
package nova.visual.doc;

public enum ItemType { BLOCK, DISPLAY, PLUGIN }
