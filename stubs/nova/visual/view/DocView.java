// Stand-in for the host: the panel that shows an item; the host refreshes it after changes.
package nova.visual.view;

import javax.swing.JPanel;

public class DocView extends JPanel implements ViewComponent, ItemView {
	protected final ViewContext context;

	public DocView( ViewContext context ) {
		this.context = context;
		context.register( this );
	}

	public DocView( ViewContext context, boolean flag ) {
		this( context );
	}

	@Override
	public void refresh() {
	}

	/** Rebuilds the view after its item's settings changed. */
	public void refreshView() {
	}
}
