// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class AgentItem extends DataItem {
	public AgentItem( String name ) {
		super( name );
	}
}
