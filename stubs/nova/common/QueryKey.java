// Stand-in for the host: keys under which an item asks a population or network source a question.
package nova.common;

public enum QueryKey { SELECTION, AGENT_SPOTS, NODE_INDICES, AGENTS_IN, AGENTS_OUT, VIEW_UPDATER }
