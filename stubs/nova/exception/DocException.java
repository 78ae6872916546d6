// Stand-in for the host: an error in a document's items.
package nova.exception;

public class DocException extends RuntimeException {
	public DocException( String message ) {
		super( message );
	}
}
