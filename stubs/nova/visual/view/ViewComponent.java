// Stand-in for the host: a component the host shows for an item.
package nova.visual.view;

public interface ViewComponent {
	void refresh();
}
