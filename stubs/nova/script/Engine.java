// Stand-in for the host: the script engine, Rhino with one global scope.
package nova.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Engine {
	public static final Scriptable globalScope;

	static {
		Context cx = Context.enter();
		try {
			globalScope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	/** Evaluates JavaScript in the global scope; numbers come back as Double, undefined as null. */
	public static Object evalGlobal( String src ) {
		Context cx = Context.enter();
		try {
			return toJava( cx.evaluateString( globalScope, src, "script", 1, null ) );
		} finally {
			Context.exit();
		}
	}

	/** Compiles an expression; a syntax error throws. */
	public static Script compile( String src ) {
		Context cx = Context.enter();
		try {
			return cx.compileString( src, src, 1, null );
		} finally {
			Context.exit();
		}
	}

	/** Runs a compiled expression with t, i, row and col bound in the global scope. */
	public static Object eval( Script script, double t, Object i, int row, int col ) {
		Context cx = Context.enter();
		try {
			ScriptableObject.putProperty( globalScope, "t", t );
			ScriptableObject.putProperty( globalScope, "i", i );
			ScriptableObject.putProperty( globalScope, "row", row );
			ScriptableObject.putProperty( globalScope, "col", col );
			return toJava( script.exec( cx, globalScope ) );
		} finally {
			Context.exit();
		}
	}

	/** The scopes a plug-in's script values live in. */
	public static class Scope {
		public Scriptable getParentScope() {
			return globalScope;
		}

		public Scriptable getContainerScope() {
			return globalScope;
		}
	}

	static Object toJava( Object o ) {
		if( o instanceof Number )
			return ((Number)o).doubleValue();
		return o instanceof Undefined ? null : o;
	}
}
