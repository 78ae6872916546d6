// Stand-in for the host: the context a view is made in.
package nova.visual.view;

public class ViewContext {
}
