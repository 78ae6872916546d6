// Stand-in for the host: the host's settings.
package nova.visual;

public class Settings {
	public static String defaultDirectory = System.getProperty( "user.dir" );
}
