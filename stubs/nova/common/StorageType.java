// Stand-in for the host: how the source an observer watches holds its values.
package nova.common;

public enum StorageType { NONE, GRID, SPARSE, MAP }
