// Stand-in for the host: something that updates a view of a source when an item hands it a selection.
package nova.script.util;

public interface ViewUpdater {
	void updateView( Object[] args );
}
