// Stand-in for the host: one agent of a population: its id and place, and whether it moved.
package nova.script.host.nvlink;

public interface AgentDataProvider {
	int getAgentId();

	/** The node the agent is on. */
	int getNode();

	/** The agent's place in grid units, and its heading in radians (or null). */
	Double getX();

	Double getY();

	Double getHeading();

	boolean isTrajChanged();

	void resetTrajChanged();
}
