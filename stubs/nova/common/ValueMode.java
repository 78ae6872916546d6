// Stand-in for the host: the modes of a value context.
package nova.common;

public enum ValueMode { DEFAULT }
