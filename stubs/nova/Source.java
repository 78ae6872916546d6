// Stand-in for the host: the sources that the launcher wires to one input port, and their changes.
package nova;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;

import nova.common.GridRecord;
import nova.common.GridSize;
import nova.common.IndexedRecord;
import nova.common.InputMode;
import nova.common.InputRecord;
import nova.common.Lookup;
import nova.common.Query;
import nova.common.QueryKey;
import nova.common.SourceIndex;
import nova.script.Engine;
import nova.script.host.Node;
import nova.script.host.nvlink.AgentDataProvider;
import nova.script.util.ViewUpdater;
import nova.visual.doc.AgentVectorItem;
import nova.visual.doc.CellMatrixItem;
import nova.visual.doc.DataItem;
import nova.visual.doc.DocItem;
import nova.visual.doc.NodeItem;

import org.mozilla.javascript.Script;

public class Source {
	final List<String> exprs = new ArrayList<>();
	final List<Script> scripts = new ArrayList<>();
	GridSize grid;
	boolean hex;
	/** The size of a population source (its expression gives agent i's place, or null), or -1. */
	int population = -1;
	private final TreeMap<Integer, Agent> agents = new TreeMap<>();
	private final List<Integer> entered = new ArrayList<>(), left = new ArrayList<>();
	/** The nodes of a network source, or null. */
	Vector<Node> net;
	/** What a network source does with the node an item selects in its view. */
	public final ViewUpdater viewUpdater = args -> System.out.println( "view updater: " + Arrays.asList( args ) );
	private Map<Object, Object> last;

	void add( String expr ) {
		scripts.add( Engine.compile( expr ) );
		exprs.add( expr );
	}

	public InputMode getMode() {
		return grid != null ? InputMode.GRID : InputMode.LIST;
	}

	public GridSize getGrid() {
		return grid;
	}

	public int getCount() {
		return grid != null ? grid.rows * grid.columns : net != null ? net.size() : scripts.size();
	}

	public boolean isPopulation() {
		return population >= 0;
	}

	/** The kind of item this source stands for. */
	public DocItem item() {
		String name = String.join( ",", exprs );
		return net != null ? new NodeItem( name ) : population >= 0 ? new AgentVectorItem( name )
			: grid != null ? new CellMatrixItem( name ) : new DataItem( name );
	}

	public Vector<Node> getNodes() {
		return net;
	}

	/** Makes this a network of nodes 0..n with weighted links, from "0>1@0.25,1>2@-1". */
	void setNet( String edges ) {
		net = new Vector<>();
		for( String e : edges.split( "," ) ) {
			String[] ft = e.split( "[>@]" );
			int from = Integer.parseInt( ft[0].trim() ), to = Integer.parseInt( ft[1].trim() );
			while( net.size() <= Math.max( from, to ) )
				net.add( new Node( net.size() ) );
			net.get( from ).connect( net.get( to ), Double.parseDouble( ft[2].trim() ) );
		}
	}

	/** The keys of the sources: a SourceIndex per cell of a grid, else an Integer per expression. */
	public List<Object> keys() {
		List<Object> keys = new ArrayList<>();
		for( int k = 0; k < getCount(); k++ )
			keys.add( grid != null ? new SourceIndex( k / grid.columns, k % grid.columns ) : (Object)k );
		return keys;
	}

	/** The value at t of the source with this key (a cell, an index, or none for the first), or the
	 * answer to a query: a network's view updater, or what a population is asked. */
	public Object value( double t, Object key ) {
		if( key == Lookup.VIEW_UPDATER || key == QueryKey.VIEW_UPDATER || key == Query.VIEW_UPDATER )
			return viewUpdater;
		if( key == Query.GRID_SIZE )
			return grid;
		if( key == Query.GRID_TYPE )
			return grid == null ? null : hex ? "hexagonal" : "square";
		if( population >= 0 )
			return query( key );
		if( scripts.isEmpty() )
			return null;
		if( key instanceof SourceIndex && grid != null ) {
			SourceIndex c = (SourceIndex)key;
			return Engine.eval( scripts.get( 0 ), t, c.getRow() * grid.columns + c.getColumn(), c.getRow(), c.getColumn() );
		}
		int k = key instanceof Number ? ((Number)key).intValue() : 0;
		if( net != null && k >= net.size() )
			return null;
		// one expression answers for every key; a list has one expression per key
		if( net != null || scripts.size() == 1 )
			return Engine.eval( scripts.get( 0 ), t, k, 0, 0 );
		return k < scripts.size() ? Engine.eval( scripts.get( k ), t, k, 0, 0 ) : null;
	}

	/** Starts change tracking anew: the next call of records reports every value that is not null. */
	public void restart() {
		last = null;
		agents.clear();
	}

	/** One agent of a population: its id and its place (a node, or a point), and whether it moved. */
	public static class Agent implements AgentDataProvider {
		final int id;
		Object place;
		boolean moved;

		Agent( int id, Object place ) {
			this.id = id;
			this.place = place;
		}

		@Override
		public int getAgentId() {
			return id;
		}

		@Override
		public int getNode() {
			return ((Number)place).intValue();
		}

		private Double coordinate( int k ) {
			List<?> p = (List<?>)place;
			return k < p.size() && p.get( k ) instanceof Number ? ((Number)p.get( k )).doubleValue() : null;
		}

		@Override
		public Double getX() {
			return coordinate( 0 );
		}

		@Override
		public Double getY() {
			return coordinate( 1 );
		}

		@Override
		public Double getHeading() {
			return coordinate( 2 );
		}

		@Override
		public boolean isTrajChanged() {
			return moved;
		}

		@Override
		public void resetTrajChanged() {
			moved = false;
		}
	}

	/** Works out the population at t: which agents entered, left or moved since the last call. */
	public void advance( double t ) {
		entered.clear();
		left.clear();
		for( int id = 0; id < population; id++ ) {
			Object p = Engine.eval( scripts.get( 0 ), t, id, 0, 0 );
			p = p instanceof List ? new ArrayList<>( (List<?>)p ) : p;
			Agent a = agents.get( id );
			if( p == null ) {
				if( agents.remove( id ) != null )
					left.add( id );
			} else if( a == null ) {
				agents.put( id, new Agent( id, p ) );
				entered.add( id );
			} else if( !p.equals( a.place ) ) {
				a.place = p;
				a.moved = true;
			}
		}
	}

	/** What the population answers: the count of agents up to the last present one (the plug-ins make
	 * records 0..count-1), the agents present, those that entered or left, or an agent. */
	private Object query( Object key ) {
		if( key == QueryKey.SELECTION || key == Query.AGENT_COUNT )
			return agents.isEmpty() ? 0 : agents.lastKey() + 1;
		if( key == QueryKey.AGENT_SPOTS )
			return new ArrayList<>( agents.values() );
		if( key == Query.CHANGED_AGENTS )
			return agents.values().stream().filter( Agent::isTrajChanged ).collect( Collectors.toList() );
		if( key == QueryKey.NODE_INDICES || key == Query.AGENT_IDS )
			return new ArrayList<>( agents.keySet() );
		if( key == QueryKey.AGENTS_IN || key == Query.ADDED_AGENTS )
			return new ArrayList<>( entered );
		if( key == QueryKey.AGENTS_OUT || key == Query.REMOVED_AGENTS )
			return new ArrayList<>( left );
		return key instanceof Number ? agents.get( ((Number)key).intValue() ) : null;
	}

	/** The sources whose value changed since the last call. */
	public List<InputRecord> records( double t ) {
		Map<Object, Object> now = new HashMap<>();
		List<InputRecord> changes = new ArrayList<>();
		for( Object key : keys() ) {
			Object v = value( t, key );
			now.put( key, v );
			if( !Objects.equals( v, last == null ? null : last.get( key ) ) )
				changes.add( key instanceof SourceIndex ? new GridRecord( (SourceIndex)key, v ) : new IndexedRecord( (Integer)key, v ) );
		}
		last = now;
		return changes;
	}
}
