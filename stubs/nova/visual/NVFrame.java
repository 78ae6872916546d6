// Stand-in for the host: the frame that shows an item's view, its own menu, a Run menu and its controls.
package nova.visual;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nova.visual.doc.DocElement;

public class NVFrame extends JFrame {
	private DocElement item;
	private final JPanel controls = new JPanel();
	private final Runnable run;

	public NVFrame( String title, Runnable run ) {
		super( title );
		this.run = run;
		setDefaultCloseOperation( EXIT_ON_CLOSE );
		add( controls, BorderLayout.SOUTH );
	}

	/** Shows the item's view and builds the menus. */
	public void show( DocElement item ) {
		this.item = item;
		if( item.hostView() != null )
			add( item.hostView(), BorderLayout.CENTER );
		itemChanged();
		setVisible( true );
	}

	/** Rebuilds the menus and the control panel after the item's menu or ports changed. */
	public void itemChanged() {
		if( item == null )
			return;
		SwingUtilities.invokeLater( () -> {
			JMenuBar bar = new JMenuBar();
			JMenu menu = new JMenu( item.getName() );
			List<String> labels = item.getMenuItems();
			for( int i = 0; i < labels.size(); i++ ) {
				final int index = i;
				JMenuItem mi = new JMenuItem( labels.get( i ) );
				mi.addActionListener( e -> item.hostMenu( index ) );
				menu.add( mi );
			}
			bar.add( menu );
			JMenu runMenu = new JMenu( "Run" );
			JMenuItem runItem = new JMenuItem( "Run" );
			runItem.addActionListener( e -> new Thread( run ).start() );
			JMenuItem reset = new JMenuItem( "Reset" );
			reset.addActionListener( e -> item.hostReset() );
			runMenu.add( runItem );
			runMenu.add( reset );
			bar.add( runMenu );
			setJMenuBar( bar );
			if( item.hostView() != null ) {
				item.hostView().setPreferredSize( null );
				Dimension natural = item.hostView().getPreferredSize(), hint = item.hostSize();
				if( hint != null )
					item.hostView().setPreferredSize( new Dimension( Math.max( natural.width, hint.width ), Math.max( natural.height, hint.height ) ) );
			}
			controls.removeAll();
			for( int i = 0; i < item.hostControls().size(); i++ ) {
				controls.add( new JLabel( item.getPortLabel( i ) ) );
				controls.add( item.hostControls().get( i ) );
			}
			pack();
		} );
	}
}
