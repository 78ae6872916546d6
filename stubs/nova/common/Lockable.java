// Stand-in for the host: something that can be locked against edits.
package nova.common;

public interface Lockable {
	boolean isLocked();
}
