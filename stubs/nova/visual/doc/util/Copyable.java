// Stand-in for the host: an item that can be copied.
package nova.visual.doc.util;

public interface Copyable {
}
