// Stand-in for the host: a change an item publishes.
package nova.common;

public class Change {
}
