// Stand-in for the host: the questions an item asks a grid or population source.
package nova.common;

public enum Query { GRID_SIZE, GRID_TYPE, AGENT_COUNT, AGENT_IDS, CHANGED_AGENTS, ADDED_AGENTS, REMOVED_AGENTS, VIEW_UPDATER }
