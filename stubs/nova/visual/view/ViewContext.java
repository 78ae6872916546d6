// Stand-in for the host: the context a view is made in; it hands the view to its item as soon as it exists.
package nova.visual.view;

import java.util.function.Consumer;

public class ViewContext {
	private final Consumer<DocView> register;

	public ViewContext() {
		this( v -> {
		} );
	}

	public ViewContext( Consumer<DocView> register ) {
		this.register = register;
	}

	void register( DocView view ) {
		register.accept( view );
	}
}
