// Stand-in for the host: an item's saved properties, a String map.
package nova.visual;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeMap;

public class DocState extends LinkedHashMap<String, String> {

	public static DocState copyOf( DocState state ) {
		DocState copy = new DocState();
		copy.putAll( state );
		return copy;
	}

	public static DocState read( Path file ) throws IOException {
		Properties p = new Properties();
		try( Reader in = Files.newBufferedReader( file ) ) {
			p.load( in );
		}
		DocState state = new DocState();
		p.stringPropertyNames().forEach( k -> state.put( k, p.getProperty( k ) ) );
		return state;
	}

	public void write( Path file ) throws IOException {
		Properties p = new Properties();
		p.putAll( new TreeMap<>( this ) );
		try( Writer out = Files.newBufferedWriter( file ) ) {
			p.store( out, null );
		}
	}
}
