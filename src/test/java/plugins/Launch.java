package plugins;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import nova.Nova;

/** Starts a plug-in through the launcher, headless, and collects the lines a run prints. */
final class Launch {
	private Launch() {
	}

	static Nova start( String... args ) throws Exception {
		String[] all = java.util.Arrays.copyOf( args, args.length + 1 );
		all[args.length] = "--headless";
		return new Nova( all );
	}

	static List<String> run( Nova nova ) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		nova.run( new PrintStream( out, true ) );
		return out.toString().lines().toList();
	}

	static List<String> run( String... args ) throws Exception {
		return run( start( args ) );
	}

	/** The components of a type inside a container, in the order they were added. */
	static <T> List<T> find( Container c, Class<T> type ) {
		List<T> found = new ArrayList<>();
		for( Component child : c.getComponents() ) {
			if( type.isInstance( child ) )
				found.add( type.cast( child ) );
			if( child instanceof Container )
				found.addAll( find( (Container)child, type ) );
		}
		return found;
	}

	/** What an action prints on standard output. */
	static String printed( Runnable action ) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		try {
			action.run();
		} finally {
			System.setOut( out );
		}
		return printed.toString().trim();
	}
}
