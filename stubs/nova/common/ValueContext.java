// Stand-in for the host: the context of a read or a pull: its kind, argument (key) and source.
package nova.common;

public class ValueContext {
	private ContextKind kind = ContextKind.DEFAULT;
	private Object argument;
	private Object source;
	private Object value;

	public static ValueContext empty() {
		return new ValueContext();
	}

	public static ValueContext create() {
		return new ValueContext();
	}

	public static ValueContext create( ValueMode mode ) {
		return new ValueContext();
	}

	public static ValueContext getDefault() {
		return new ValueContext();
	}

	public ContextKind getKind() {
		return kind;
	}

	public Object getArgument() {
		return argument;
	}

	public void setArgument( Object argument ) {
		this.argument = argument;
	}

	/** The key of the element read: the same slot as the argument. */
	public Object getKey() {
		return argument;
	}

	public void setKey( Object key ) {
		argument = key;
	}

	public Object get() {
		return argument;
	}

	public void set( Object key ) {
		argument = key;
	}

	public Object getSource() {
		return source;
	}

	public void setSource( Object source ) {
		this.source = source;
	}

	public Object getValue() {
		return value;
	}

	public void setValue( Object value ) {
		this.value = value;
	}
}
