// Stand-in for the host: a script function a document publishes; its source defines its results.
package nova.visual.doc;

import org.mozilla.javascript.Scriptable;

public class ScriptFunction {
	final String name;
	String[] parameters = new String[0];
	String[] results = new String[0];
	String source = "";

	public ScriptFunction( ScriptDoc owner, Scriptable scope, String name, Scriptable context ) {
		this.name = name;
	}

	public void setParameterNames( String[] names ) {
		parameters = names;
	}

	public void setResultNames( String[] names ) {
		results = names;
	}

	public void setSource( String source ) {
		this.source = source;
	}
}
