// Stand-in for the host: a panel holding a text area for code.
package nova.common.component;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CodeEditor {
	public JTextArea textArea = new JTextArea( 6, 30 );
	public JPanel panel = new JPanel( new BorderLayout() );

	public CodeEditor() {
		textArea.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
		panel.add( new JScrollPane( textArea ), BorderLayout.CENTER );
	}
}
