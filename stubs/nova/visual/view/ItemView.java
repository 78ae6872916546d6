// Stand-in for the host: a view of an item.
package nova.visual.view;

public interface ItemView {
}
