// Stand-in for the host: an error in a model the host builds.
package nova.exception;

public class NovaException extends RuntimeException {
	public NovaException( String message ) {
		super( message );
	}
}
