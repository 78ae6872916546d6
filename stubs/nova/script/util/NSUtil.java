// Stand-in for the host: conversions between Java and JavaScript values.
package nova.script.util;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class NSUtil {
	/** A JavaScript array of the values. */
	public static Object javaToJSArray( Scriptable scope, Object[] values ) {
		Context cx = Context.enter();
		try {
			return cx.newArray( scope, values.clone() );
		} finally {
			Context.exit();
		}
	}
}
