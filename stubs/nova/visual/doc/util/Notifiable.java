// Stand-in for the host: an item told of the connections made to and from it.
package nova.visual.doc.util;

import nova.visual.doc.DocItem;

public interface Notifiable {
	void onConnected( DocItem source, int sourcePort, DocItem target, int targetPort );

	void onDisconnected( DocItem source, int sourcePort, DocItem target, int targetPort );
}
