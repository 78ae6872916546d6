// Stand-in for the host: a new value for one agent, keyed by its id.
package nova.common;

public class AgentDatum implements Payload {
	private final Integer index;
	public Object value;

	public AgentDatum( Integer index, Object value ) {
		this.index = index;
		this.value = value;
	}

	public Integer getIndex() {
		return index;
	}
}
