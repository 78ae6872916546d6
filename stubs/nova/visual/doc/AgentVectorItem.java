// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class AgentVectorItem extends AgentItem {
	public AgentVectorItem( String name ) {
		super( name );
	}
}
