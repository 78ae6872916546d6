// Stand-in for the host: conversions between Java and JavaScript values.
package nova.script.util;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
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

	/** A JavaScript array of arrays of arrays as Java arrays; numbers as Double. */
	public static Object[][][] jsToJavaArray3( NativeArray a ) {
		Object[][][] out = new Object[(int)a.getLength()][][];
		for( int i = 0; i < out.length; i++ ) {
			NativeArray b = (NativeArray)a.get( i );
			out[i] = new Object[(int)b.getLength()][];
			for( int j = 0; j < out[i].length; j++ ) {
				NativeArray c = (NativeArray)b.get( j );
				out[i][j] = new Object[(int)c.getLength()];
				for( int k = 0; k < out[i][j].length; k++ ) {
					Object v = c.get( k );
					out[i][j][k] = v instanceof Number ? (Object)((Number)v).doubleValue() : v;
				}
			}
		}
		return out;
	}
}
