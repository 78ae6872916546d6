// Stand-in for the host: the kinds of value context.
package nova.common;

public enum ContextKind { DEFAULT, INDEXED }
