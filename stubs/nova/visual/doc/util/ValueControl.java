// Stand-in for the host: a control that holds a value.
package nova.visual.doc.util;

public interface ValueControl {
	Object getCurrentValue();
}
