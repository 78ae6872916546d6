// Stand-in for the host: file dialogs, a JFileChooser, answered by the launcher's --file when given.
package nova.io;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import nova.Nova;
import nova.visual.NVFrame;

public class FileDialogs {

	public static File openFile( String ext, NVFrame parent ) {
		return choose( parent, null, ext, "Open", true );
	}

	public static File saveFile( NVFrame parent, String name, Object filter, String dir, String ext, String title ) {
		return choose( parent, new File( dir, name + ext ), ext, title, false );
	}

	public static File chooseFile( String ext, NVFrame parent, String title, String path ) {
		return choose( parent, path == null || path.isEmpty() ? null : new File( path ), ext, title, true );
	}

	public static File chooseOpenFile( String ext, NVFrame parent, String title, String path ) {
		return chooseFile( ext, parent, title, path );
	}

	public static File chooseSaveFile( String ext, NVFrame parent, String title, String path ) {
		return choose( parent, path == null || path.isEmpty() ? null : new File( path ), ext, title, false );
	}

	private static File choose( NVFrame parent, File proposed, String ext, String title, boolean open ) {
		if( Nova.file != null )
			return new File( Nova.file );
		if( GraphicsEnvironment.isHeadless() )
			return null;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle( title );
		chooser.setFileFilter( new FileNameExtensionFilter( ext, ext.replace( ".", "" ) ) );
		if( proposed != null )
			chooser.setSelectedFile( proposed );
		int r = open ? chooser.showOpenDialog( parent ) : chooser.showSaveDialog( parent );
		return r == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
