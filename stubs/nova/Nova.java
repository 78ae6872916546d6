// Stand-in for the host: the launcher. It constructs a plug-in, wires JavaScript sources to its inputs,
// steps the clock, prints its outputs and shows its view with its own menu.
package nova;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import nova.common.GridSize;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocElement;

import org.mozilla.javascript.Context;

public class Nova {
	public static Locale locale = Locale.US;
	public static NumberFormat numberFormat = NumberFormat.getInstance( Locale.US );
	public static final Clock clock = new Clock();
	/** The answer that file dialogs give, from --file. */
	public static String file;

	/** The simulation clock's control. */
	public static class Clock {
		volatile boolean stopped;
		double top;

		/** The end of the run's window of time. */
		public double getTop() {
			return top;
		}

		public void stopSim() {
			stopped = true;
		}
	}

	static final String USAGE = "usage: nova.Nova PLUGIN [--steps N] [--dt D] [--in P=EXPR]... [--grid P=RxC[,hexagonal]] [--net P=EDGES] [--agents P=N] "
		+ "[--state FILE] [--file PATH] [--do LABEL]... [--headless]";

	public final DocElement item;
	final Map<Integer, Source> sources = new TreeMap<>();
	final List<String> actions = new ArrayList<>();
	int steps = 10;
	double dt = 1;
	boolean headless;
	Path state;
	NVFrame frame;

	/** Parses the command line, constructs the plug-in and wires its sources; a wrong word throws. */
	public Nova( String... args ) throws Exception {
		if( args.length == 0 || args[0].startsWith( "--" ) )
			throw new IllegalArgumentException( USAGE );
		for( int a = 1; a < args.length; a++ ) {
			String opt = args[a];
			if( opt.equals( "--headless" ) ) {
				headless = true;
				System.setProperty( "java.awt.headless", "true" );
				continue;
			}
			if( a + 1 >= args.length )
				throw new IllegalArgumentException( "missing value after " + opt );
			String v = args[++a];
			switch( opt ) {
				case "--steps": steps = Integer.parseInt( v ); break;
				case "--dt": dt = Double.parseDouble( v ); break;
				case "--in": source( v ).add( v.substring( v.indexOf( '=' ) + 1 ) ); break;
				case "--grid": {
					String[] rc = v.substring( v.indexOf( '=' ) + 1 ).split( "[x,]", 3 );
					source( v ).grid = new GridSize( Integer.parseInt( rc[0] ), Integer.parseInt( rc[1] ) );
					source( v ).hex = rc.length > 2 && rc[2].equalsIgnoreCase( "hexagonal" );
					break;
				}
				case "--net": source( v ).setNet( v.substring( v.indexOf( '=' ) + 1 ) ); break;
				case "--agents": source( v ).population = Integer.parseInt( v.substring( v.indexOf( '=' ) + 1 ) ); break;
				case "--state": state = Path.of( v ); break;
				case "--file": file = v; break;
				case "--do": actions.add( v ); break;
				default: throw new IllegalArgumentException( "unknown option " + opt + "; " + USAGE );
			}
		}
		if( !headless )
			frame = new NVFrame( args[0], () -> run( System.out ) );
		DocElement.connections = sources;
		try {
			item = construct( args[0] );
		} finally {
			DocElement.connections = Map.of();
		}
		item.hostInit();
		for( Map.Entry<Integer, Source> e : sources.entrySet() ) {
			int port = e.getKey();
			if( port < 0 || port >= item.getInputCount() )
				throw new IllegalArgumentException( "no input port " + port + " on " + args[0] );
			item.hostConnected( port, e.getValue().item() );
		}
		item.hostView();
		if( frame != null )
			SwingUtilities.invokeAndWait( () -> frame.show( item ) );
	}

	private Source source( String spec ) {
		int eq = spec.indexOf( '=' );
		if( eq < 1 )
			throw new IllegalArgumentException( "expected PORT=VALUE: " + spec );
		return sources.computeIfAbsent( Integer.parseInt( spec.substring( 0, eq ) ), p -> new Source() );
	}

	private DocElement construct( String name ) throws Exception {
		Class<?> c;
		try {
			c = Class.forName( "plugins." + name );
		} catch( ClassNotFoundException e ) {
			throw new IllegalArgumentException( "no plug-in " + name );
		}
		try {
			if( state != null && Files.exists( state ) ) {
				Constructor<?> k = c.getConstructor( String.class, Integer.class, DocState.class, NVFrame.class );
				return (DocElement)k.newInstance( name, 1, DocState.read( state ), frame );
			}
			return (DocElement)c.getConstructor( String.class, Integer.class, NVFrame.class ).newInstance( name, 1, frame );
		} catch( NoSuchMethodException | ClassCastException e ) {
			throw new IllegalArgumentException( name + " is not a plug-in" );
		}
	}

	/** Runs the steps t = 0, dt, ... steps*dt, printing one line of outputs per step. */
	public void run( PrintStream out ) {
		clock.stopped = false;
		clock.top = (steps + 1) * dt;
		Context.enter();
		try {
			steps( out );
		} finally {
			Context.exit();
		}
	}

	private void steps( PrintStream out ) {
		item.hostSources().forEach( Source::restart );
		item.hostStart();
		for( int k = 0; k <= steps && !clock.stopped; k++ ) {
			double t = k * dt;
			for( Map.Entry<Integer, Source> e : sources.entrySet() ) {
				Object v = e.getValue().value( t, null );
				if( e.getKey() < item.hostControls().size() && v instanceof Double )
					item.hostControls().get( e.getKey() ).setValue( v );
			}
			item.hostStep( t );
			StringBuilder line = new StringBuilder( "t=" + Math.round( t * 1e9 ) / 1e9 );
			item.hostOutputs( t ).forEach( ( label, v ) -> line.append( ' ' ).append( label ).append( '=' ).append( format( v ) ) );
			out.println( line );
		}
	}

	static String format( Object v ) {
		if( v instanceof Object[] )
			v = List.of( (Object[])v );
		if( v instanceof List ) {
			StringJoiner j = new StringJoiner( ", ", "[", "]" );
			((List<?>)v).forEach( e -> j.add( format( e ) ) );
			return j.toString();
		}
		if( v instanceof Map ) {
			StringJoiner j = new StringJoiner( ", ", "{", "}" );
			((Map<?, ?>)v).forEach( ( key, e ) -> j.add( key + "=" + format( e ) ) );
			return j.toString();
		}
		return String.valueOf( v );
	}

	/** Runs a menu action as if picked: the item's own labels, Run or Reset. */
	public void act( String label, PrintStream out ) throws Exception {
		int index = item.getMenuItems().indexOf( label );
		Runnable r = index >= 0 ? () -> item.hostMenu( index ) : label.equals( "Reset" ) ? item::hostReset : null;
		if( label.equals( "Run" ) )
			run( out );
		else if( r == null )
			throw new IllegalArgumentException( "no action " + label + " on " + item.getName() );
		else if( frame == null )
			r.run();
		else
			SwingUtilities.invokeAndWait( r );
	}

	/** Writes the item's properties to the --state file. */
	public void save() throws IOException {
		if( state != null )
			item.docState.write( state );
	}

	public static void main( String[] args ) {
		try {
			Nova nova = new Nova( args );
			if( nova.state != null )
				Runtime.getRuntime().addShutdownHook( new Thread( () -> {
					try {
						nova.save();
					} catch( IOException e ) {
						System.err.println( "nova: cannot save " + nova.state + ": " + e.getMessage() );
					}
				} ) );
			nova.run( System.out );
			for( String a : nova.actions )
				nova.act( a, System.out );
			if( nova.headless )
				System.exit( 0 );
		} catch( Throwable e ) {
			Throwable c = e instanceof InvocationTargetException ? e.getCause() : e;
			System.err.println( "nova: " + String.valueOf( c.getMessage() != null ? c.getMessage() : c ).replace( '\n', ' ' ) );
			System.exit( 2 );
		}
	}
}
