// Stand-in for the host: the shape of the sources wired to an input port.
package nova.common;

public enum InputMode { DEFAULT, GRID, LIST }
