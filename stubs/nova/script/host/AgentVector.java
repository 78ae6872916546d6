// Stand-in for the host: a population of agents; discrete when its agents sit on cells.
package nova.script.host;

public class AgentVector implements NSComponent {
	private final boolean discrete;

	public AgentVector( boolean discrete ) {
		this.discrete = discrete;
	}

	public boolean isDiscrete() {
		return discrete;
	}
}
