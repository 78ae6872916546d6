// Stand-in for the host: keys under which a source is asked for one of its services.
package nova.common;

public class Lookup {
	public static final Object VIEW_UPDATER = "VIEW_UPDATER";
}
